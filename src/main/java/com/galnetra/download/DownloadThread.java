package com.galnetra.download;

import android.net.Uri;

import com.galnetra.activity.YouTubeUtility;
import com.galnetra.config.IDatas;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.PrintUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads url into fileDir/fileName from startPos on, keeping the url's row in table download
 * current. Guests (isPlay false, the login state) are held to IDatas.WebService.SPEED_LIMIT KB/s.
 * A pause closes the connection; continuing reconnects with a Range from the bytes already saved.
 */
public class DownloadThread extends Thread {

	private String url;
	private File file;
	private boolean isPlay;
	private volatile long downloadSize;
	private volatile long fileSize = 0;
	/** "ok" running, "pause" paused, "end" once stopped, finished or failed. */
	private volatile String state = "ok";
	/** 0 until the end; then 2222 finished, 1111 stopped or a negative error code. */
	private volatile int endCode = 0;

	public DownloadThread(String url, String fileDir, String fileName, long startPos, boolean isPlay) {
		this.url = url;
		this.file = fileDir == null ? new File(fileName) : new File(fileDir, fileName);
		this.downloadSize = startPos;
		this.isPlay = isPlay;
	}

	public String getDownloadState() {
		return state;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getEndCode() {
		return endCode;
	}

	public synchronized void pauseDownload() {
		if ("ok".equals(state))
			state = "pause";
	}

	public synchronized void continueDownload() {
		if ("pause".equals(state)) {
			state = "ok";
			notifyAll();
		}
	}

	public synchronized void stopDownload() {
		end(1111);
	}

	/** The code is set before the state, so a poller that sees the end also sees its code. */
	private synchronized void end(int code) {
		if ("end".equals(state))
			return;
		endCode = code;
		state = "end";
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				while ("pause".equals(state))
					try {
						wait();
					} catch (InterruptedException e) {
					}
				if (!"ok".equals(state))
					return;
			}
			int code = transfer();
			save(code == 2222 ? "success" : "loading");
			if (code != 0)
				end(code);
		}
	}

	/**
	 * One connection from downloadSize on. Returns 0 when it stopped for a pause or a stop, else
	 * the end code.
	 */
	private int transfer() {
		HttpURLConnection conn;
		InputStream in;
		try {
			String address = url;
			if (url.startsWith("youtube://")) {
				String[] strs = url.substring("youtube://".length()).split(":");
				address = Uri.decode(YouTubeUtility.calculateYouTubeUrl(strs.length > 1 ? strs[1] : "18", true, strs[0]));
			}
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (downloadSize > 0)
				conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
			int rc = conn.getResponseCode();
			// A Range past the end of the file: it is already complete.
			if (rc == 416 && downloadSize > 0) {
				fileSize = downloadSize;
				return 2222;
			}
			if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_PARTIAL)
				return -3333;
			// A server that ignores the Range sends the whole file again.
			if (rc == HttpURLConnection.HTTP_OK)
				downloadSize = 0;
			long length = conn.getContentLengthLong();
			if (length < 0)
				return -1111;
			fileSize = downloadSize + length;
			in = conn.getInputStream();
		} catch (UnknownHostException | ConnectException e) {
			PrintUtils.printError(e);
			return -4444;
		} catch (Exception e) {
			PrintUtils.printError(e);
			return -3333;
		}
		RandomAccessFile out = null;
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			if (file.getAbsoluteFile().getParentFile().getUsableSpace() < fileSize - downloadSize)
				return -2222;
			out.seek(downloadSize);
			// 1 KB reads: the guests' limit is kept evenly, and a pause takes hold between them.
			byte[] buf = new byte[1024];
			long begin = System.currentTimeMillis(), got = 0, saved = 0;
			while (downloadSize < fileSize) {
				if (!"ok".equals(state))
					return 0;
				int n;
				try {
					n = in.read(buf);
				} catch (IOException e) {
					return -3333;
				}
				if (n < 0)
					return -3333;
				out.write(buf, 0, n);
				downloadSize += n;
				got += n;
				if (!isPlay) {
					long due = got * 1000 / (IDatas.WebService.SPEED_LIMIT * 1024L) - (System.currentTimeMillis() - begin);
					if (due > 0)
						Thread.sleep(due);
				}
				if (System.currentTimeMillis() - saved >= 1000) {
					save("loading");
					saved = System.currentTimeMillis();
				}
			}
			return 2222;
		} catch (IOException e) {
			PrintUtils.printError(e);
			return -2222;
		} catch (InterruptedException e) {
			return 0;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
			conn.disconnect();
		}
	}

	/** Updates the url's row only; a row deleted by the download page stays deleted. */
	private void save(String taskState) {
		try {
			DateBase.getDb().execSQL(
					"update download set fileSize=?, downloadSize=?, date=?, taskState=? where url=?",
					new Object[] { fileSize, downloadSize,
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), taskState, url });
		} catch (Exception e) {
			PrintUtils.printError(e);
		}
	}
}
