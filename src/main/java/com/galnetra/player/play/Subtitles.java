package com.galnetra.player.play;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * An .srt file: cues "HH:MM:SS,mmm --> HH:MM:SS,mmm" followed by text lines, blocks separated by
 * a blank line. Text is UTF-8 when it decodes as such, otherwise GBK.
 */
public class Subtitles {
	private ArrayList<int[]> times = new ArrayList<int[]>();// {start, end} in ms
	private ArrayList<String> texts = new ArrayList<String>();
	private int cursor = 0;// first cue that may still be shown; only moves forward

	public Subtitles(String path) {
		try {
			File f = new File(path);
			byte[] data = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(data);
			in.close();
			parse(data);
		} catch (Exception e) {
		}
	}

	public Subtitles(byte[] data) {
		parse(data);
	}

	private void parse(byte[] data) {
		String s;
		try {
			s = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data)).toString();
		} catch (Exception e) {
			s = new String(data, Charset.forName("GBK"));
		}
		if (s.startsWith("\uFEFF"))
			s = s.substring(1);
		for (String block : s.replace("\r", "").split("\n\\s*\n")) {
			String[] lines = block.trim().split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (!lines[i].contains("-->"))
					continue;
				String[] t = lines[i].split("-->");
				StringBuilder text = new StringBuilder();
				for (int j = i + 1; j < lines.length; j++)
					text.append(j > i + 1 ? "\n" : "").append(lines[j]);
				try {
					times.add(new int[] { toMs(t[0]), toMs(t[1]) });
					texts.add(text.toString());
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/**
	 * "01:02:03,456" (or with '.') gives 3723456.
	 */
	private static int toMs(String t) {
		String[] p = t.trim().split("[:,.]");
		return ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
				+ Integer.parseInt(p[3]);
	}

	public boolean isLoadOK() {
		return !times.isEmpty();
	}

	/**
	 * The text of the cue shown at ms, "" between cues. Times are expected to grow between calls;
	 * call reset() after seeking back.
	 */
	public String GetSubTxt(int ms) {
		while (cursor < times.size() && times.get(cursor)[1] < ms)
			cursor++;
		if (cursor < times.size() && times.get(cursor)[0] <= ms)
			return texts.get(cursor);
		return "";
	}

	public void reset() {
		cursor = 0;
	}
}
