/*
 * Runs a local HTTP server on a system-chosen port bound to the loopback address. A daemon thread
 * accepts connections, and a new thread serves each one. serve() parses only the request line and
 * a Range header, opens either a local file or a remote connection, writes its own response head
 * and copies the body. begin() and count() update the shared counters under the object lock, so
 * DownloadByte and HeadByte can be polled from other threads while transfers run.
 */
package com.galnetra.player.HttpServer;

import android.content.Context;
import android.net.Uri;

import com.galnetra.tools.PrintUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * The app's own HTTP server on 127.0.0.1. A request for /<Uri.encode(name)> gets the local file
 * name (honouring a Range) or, for an http(s) name, the remote resource relayed with its Range.
 * One thread per connection, one request per connection.
 * DownloadByte() counts the bytes served of the current resource (it restarts at 0 when another
 * resource is asked for) and HeadByte() is that resource's total length.
 */
public class ServerManager {

	/**
	 * Replaced on every start. Port() copies it into a local first, so the closed check and the
	 * port read refer to the same socket.
	 */
	private ServerSocket server;
	/**
	 * Path of the resource the counters describe. A request for a different path resets
	 * downloadByte.
	 */
	private String name;
	private long downloadByte = 0;
	private long headByte = 0;

	public ServerManager(Context context) throws IOException {
		start();
	}

	/** The listening port, 0 when the server is not running. */
	public int Port() {
		ServerSocket ss = server;
		return ss == null || ss.isClosed() ? 0 : ss.getLocalPort();
	}

	/**
	 * Closing the old socket ends its accept thread. Because the new socket asks for any free
	 * port, the restarted server may listen on a different port than before.
	 */
	public void ReStart() {
		close(server);
		try {
			start();
		} catch (IOException e) {
			PrintUtils.printError(e);
		}
	}

	public synchronized long DownloadByte() {
		return downloadByte;
	}

	public synchronized long HeadByte() {
		return headByte;
	}

	private synchronized void begin(String path, long total) {
		// Repeated requests for the same path, such as a player's range requests while seeking,
		// keep adding to downloadByte instead of restarting at 0.
		if (!path.equals(name)) {
			name = path;
			downloadByte = 0;
		}
		headByte = total;
	}

	private synchronized void count(int n) {
		downloadByte += n;
	}

	private void start() throws IOException {
		final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		server = ss;
		Thread accept = new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket s = ss.accept();
						new Thread() {
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException e) {
					// accept() throws once the socket is closed, for example by ReStart. The loop
					// then ends and so does this accept thread.
					close(ss);
				}
			}
		};
		// Daemon, so this thread alone does not keep the process alive.
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket s) {
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			// ISO-8859-1 maps each byte to exactly one char, so header bytes decode without loss.
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			// line[0] is the method and line[1] the path with its leading slash.
			String[] line = r.readLine().split(" ");
			String range = null;
			// Headers are read up to the blank line or the end of the stream. Only Range is kept,
			// and its name is matched case-insensitively.
			for (String h = r.readLine(); h != null && h.length() > 0; h = r.readLine())
				if (h.toLowerCase().startsWith("range:"))
					range = h.substring(6).trim();
			// For example "/%2Fsdcard%2Fa.mp4" decodes to "/sdcard/a.mp4".
			String path = Uri.decode(line[1].substring(1));
			int code;
			long length, total;
			String cr = null;
			String type = "application/octet-stream";
			if (path.startsWith("http://") || path.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(path).openConnection();
				if (range != null)
					conn.setRequestProperty("Range", range);
				code = conn.getResponseCode();
				in = conn.getInputStream();
				length = conn.getContentLengthLong();
				// "bytes 100-199/1000" gives the total 1000.
				cr = conn.getHeaderField("Content-Range");
				// A full remote response has no Content-Range, so its total is just its length.
				total = cr == null ? length : Long.parseLong(cr.substring(cr.indexOf('/') + 1));
				if (conn.getContentType() != null)
					type = conn.getContentType();
			} else {
				File file = new File(path);
				total = file.length();
				long start = 0, end = total - 1;
				code = HttpURLConnection.HTTP_OK;
				if (range != null && range.startsWith("bytes=")) {
					// The -1 limit keeps a trailing empty piece, so "bytes=100-" gives ["100", ""]
					// and end stays at total - 1. For a 1000-byte file, "bytes=100-199" gives
					// start 100, end 199, length 100 and "bytes 100-199/1000". An end past the
					// file is clamped.
					String[] p = range.substring(6).split("-", -1);
					start = Long.parseLong(p[0]);
					if (p[1].length() > 0)
						end = Math.min(end, Long.parseLong(p[1]));
					code = HttpURLConnection.HTTP_PARTIAL;
					cr = "bytes " + start + "-" + end + "/" + total;
				}
				length = end - start + 1;
				in = new FileInputStream(file);
				// Moves the stream to the first byte of the range before copying begins.
				in.skip(start);
			}
			begin(path, total);
			// A remote server's own status code is passed through; only 206 gets "Partial
			// Content", and every other code gets "OK".
			StringBuilder head = new StringBuilder("HTTP/1.1 " + code + (code == HttpURLConnection.HTTP_PARTIAL ? " Partial Content" : " OK") + "\r\n");
			head.append("Content-Type: " + type + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
			// When a remote length is unknown (-1), Content-Length is left out and the body is
			// copied until the stream ends.
			if (length >= 0)
				head.append("Content-Length: " + length + "\r\n");
			if (cr != null)
				head.append("Content-Range: " + cr + "\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
			// A HEAD request gets headers only and adds nothing to the counter.
			if (!"HEAD".equals(line[0])) {
				byte[] buf = new byte[8192];
				long left = length < 0 ? Long.MAX_VALUE : length;
				// Each read asks for at most min(8192, left) bytes, so no more than length bytes
				// are sent. Each chunk is counted after it is written.
				for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
					out.write(buf, 0, n);
					count(n);
				}
			}
			out.flush();
		} catch (Exception e) {
			// The player closing the connection on a seek ends up here too.
			PrintUtils.print("ServerManager: " + e);
		} finally {
			// Runs whether serving succeeded or failed, releasing the source stream, any remote
			// connection and the client socket.
			close(in);
			if (conn != null)
				conn.disconnect();
			close(s);
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
