package com.galnetra.activity;

import com.galnetra.tools.NetUtils;
import com.galnetra.tools.PrintUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Turns a YouTube video id into a stream URL. YouTube's get_video_info answers url-encoded
 * key=value pairs; its fmt_url_map lists the streams as "format|url", comma-separated, best first.
 */
public class YouTubeUtility {

	/**
	 * Returns the URL of the stream in the wanted format (e.g. "22", "83", "18"). When that format is
	 * not offered and fallback is set, the first stream listed is taken. Otherwise, or when the
	 * lookup fails, it returns null.
	 */
	public static String calculateYouTubeUrl(String format, boolean fallback, String videoId) {
		try {
			byte[] data = NetUtils.downloadURL("http://www.youtube.com/get_video_info?video_id="
					+ URLEncoder.encode(videoId, "UTF-8"));
			if (data == null)
				return null;
			String info = new String(data, "UTF-8");
			for (String pair : info.split("&")) {
				if (!pair.startsWith("fmt_url_map="))
					continue;
				String first = null;
				for (String stream : URLDecoder.decode(pair.substring(12), "UTF-8").split(",")) {
					String[] formatAndUrl = stream.split("\\|", 2);
					if (formatAndUrl[0].equals(format))
						return formatAndUrl[1];
					if (first == null)
						first = formatAndUrl[1];
				}
				return fallback ? first : null;
			}
		} catch (Exception e) {
			PrintUtils.printError(e);
		}
		return null;
	}
}
