/*
 * Blocking HTTP helpers over HttpURLConnection, plus connectivity checks, so calls belong off the
 * UI thread. dopost and downloadURL both go through open, which sets a 10 s connect and 20 s read
 * timeout, and then through read, which buffers the whole body. Failures are logged through
 * PrintUtils and returned as a value instead of thrown.
 */
package com.galnetra.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtils {

	// 是否有网络连接
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline.
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 当前连接是否为Wifi
	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// POST the map form-encoded; returns the reply body, "" on failure.
	public static String dopost(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// The separator goes before every pair but the first, giving k1=v1&k2=v2.
					if (body.length() > 0)
						body.append('&');
					// Keys and values are UTF-8 percent-encoded, with spaces becoming '+'; a null
					// value throws, and the catch turns that into "".
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 reply makes read return null, so the caller gets "" just as for an empty
			// body.
			byte[] data = read(conn);
			return data == null ? "" : new String(data, "UTF-8");
		} catch (Exception e) {
			PrintUtils.printError(e);
			return "";
		}
	}

	// GET; returns the body, null on failure.
	public static byte[] downloadURL(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			PrintUtils.printError(e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws Exception {
		try {
			// Any status other than 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			// Runs after success, a non-200 reply or an exception alike.
			conn.disconnect();
		}
	}
}
