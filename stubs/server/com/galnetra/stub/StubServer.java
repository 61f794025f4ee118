/*
 * Answers the app's HTTP requests once the JVM's proxy properties point at it: start binds a
 * loopback port the system chooses and sets http.proxyHost and http.proxyPort, and stop clears
 * them, so each test must pair the two. handle takes the host from an absolute request URI or from
 * the Host header. It merges the parameters from the last path segment, the query and the body,
 * then dispatches by host and path to the API modes, sign-in, update file, feed, stream map or
 * data files. Answers come from files under stubs/data. Clicks, grades, comments and new users
 * change only in-memory state, so a new server starts again from the files' values. Data files
 * honour one byte Range.
 */
package com.galnetra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for every outside server the app talks to, reached as the HTTP proxy (http.proxyHost /
 * http.proxyPort), so requests keep their real addresses:
 * the vendor API http://api.vendor.example/p/ver=33&mod=... (movielist, search, info, subtitle, click,
 * mark, comment, feedback, config, movie), the sign-in http://www.media.example/api/member.php?mod=login|register,
 * the files under http://www.media.example/uploadfile/ (pictures, subtitles), the videos at
 * http://v.media.example/, the update file .../attachment/ver.js (GB2312), the YouTube GData feed
 * http://gdata.youtube.com/feeds/api/videos, YouTube thumbnails (i.ytimg.com) and YouTube's stream map
 * http://www.youtube.com/get_video_info. Every answer is computed from the request and the files in
 * stubs/data/ (items.json, comments.json, youtube.json, config.json, ver.json, users.txt, uploadfile/, video/);
 * plays, ratings, comments and registrations are kept in memory, feedback goes to target/stub-feedback.txt.
 */
public class StubServer {
	private static final File DATA = new File("stubs/data");
	private static final int PAGE_SIZE = 6;
	private static final String VIDEO_PATH = "http://v.media.example/";

	private final HttpServer server;
	private final List<JSONObject> items = read("items.json"), comments = read("comments.json"), youtube = read("youtube.json");
	private final Map<String, String[]> users = new HashMap<String, String[]>();// name -> {password, uid}
	private final Map<String, Integer> clicks = new HashMap<String, Integer>();
	private final Map<String, List<Float>> grades = new HashMap<String, List<Float>>();

	private StubServer() throws IOException {
		for (String line : Files.readAllLines(new File(DATA, "users.txt").toPath())) {
			String[] u = line.split(":");
			if (u.length == 3)
				users.put(u[0], new String[] { u[1], u[2] });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + s.port());
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			String path = uri.getRawPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The API carries its parameters in the path's last segment; any ?query and a form body add to them.
			Map<String, String> p = params((host.equals("api.vendor.example") ? path.substring(path.lastIndexOf('/') + 1) : "")
					+ "&" + (uri.getRawQuery() == null ? "" : uri.getRawQuery()) + "&" + body);
			if (host.equals("api.vendor.example"))
				api(ex, p);
			else if (path.equals("/api/member.php"))
				send(ex, 200, "text/plain", member(p).getBytes(StandardCharsets.UTF_8));
			else if (path.endsWith("/attachment/ver.js"))
				send(ex, 200, "application/javascript; charset=GB2312", single(new JSONObject(text("ver.json"))).getBytes("GB2312"));
			else if (host.equals("gdata.youtube.com") && path.startsWith("/feeds/api/videos"))
				send(ex, 200, "application/atom+xml; charset=UTF-8", feed(p, path).getBytes(StandardCharsets.UTF_8));
			else if (path.equals("/get_video_info"))
				send(ex, 200, "application/x-www-form-urlencoded", videoInfo(p.get("video_id")).getBytes(StandardCharsets.UTF_8));
			else if (host.equals("i.ytimg.com") && find(youtube, "videoid", path.split("/")[2]) != null)
				file(ex, new File(DATA, "uploadfile/" + find(youtube, "videoid", path.split("/")[2]).optString("pic")));
			else if (host.equals("v.media.example"))
				file(ex, new File(DATA, "video" + URLDecoder.decode(path, "UTF-8")));
			else if (path.startsWith("/uploadfile/"))
				file(ex, new File(DATA, URLDecoder.decode(path, "UTF-8")));
			else
				send(ex, 404, "text/plain", "not found".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	private void api(HttpExchange ex, Map<String, String> p) throws Exception {
		String mod = "" + p.get("mod"), mark = p.get("mark"), mid = p.get("mid");
		String answer;
		if (mod.equals("movielist") || mod.equals("search")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject it : items)
				if ((mark == null || mark.equals(it.optString("mark")))
						&& (mod.equals("movielist") || it.optString("name").toLowerCase().contains(("" + p.get("key")).toLowerCase())))
					list.add(view(it));
			String order = "" + p.get("order");
			String key = order.equals("hits") ? "playtimes" : order.equals("rating") ? "moviegrade" : order.equals("effect") ? "moviecuble" : null;
			if (key != null)
				list.sort(Comparator.comparingDouble((JSONObject it) -> -Double.parseDouble(it.optString(key))));
			else if (order.equals("time"))
				list.sort(Comparator.comparing((JSONObject it) -> it.optString("dateline")).reversed());
			answer = page(list, p.get("page"));
		} else if (mod.equals("info")) {
			JSONObject it = find(items, "id", mid);
			if (it == null) {
				send(ex, 404, "text/plain", ("no item " + mid).getBytes());
				return;
			}
			answer = single(view(it));
		} else if (mod.equals("subtitle")) {
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			// a video file name is searched as its title: "Ocean.mp4" as "ocean"
			String subject = ("" + p.get("subject")).toLowerCase().replaceFirst("\\.\\w+$", "");
			for (JSONObject it : items)
				if (it.optString("id").equals(mid) || p.get("subject") != null && it.optString("name").toLowerCase().contains(subject))
					for (String c : new String[] { it.optString("caption"), it.optString("captionen") })
						if (!c.isEmpty())
							names.add(c);
			for (String f : new File(DATA, "uploadfile/subtitle").list())
				if (p.get("subject") != null && f.toLowerCase().startsWith(subject))
					names.add(f);
			answer = new JSONObject().put("srt_zh", String.join("|", names)).toString();
		} else if (mod.equals("click")) {
			clicks.merge(mid, 1, Integer::sum);
			answer = "1";
		} else if (mod.equals("mark")) {
			answer = "0";
			if (mid != null && p.get("grade") != null) {
				grades.computeIfAbsent(mid, k -> new ArrayList<Float>()).add(Float.parseFloat(p.get("grade")));
				answer = "1";
			}
		} else if (mod.equals("comment") && ex.getRequestMethod().equals("POST")) {
			answer = "0";
			if (mid != null && p.get("content") != null && !p.get("content").isEmpty()) {
				comments.add(new JSONObject().put("mid", mid).put("mark", "" + mark).put("username", "" + p.get("username"))
						.put("content", p.get("content")).put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				answer = "1";
			}
		} else if (mod.equals("comment")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : comments)
				if (c.optString("mid").equals(mid) && (mark == null || mark.equals(c.optString("mark"))))
					list.add(0, c);// newest first
			answer = page(list, p.get("page"));
		} else if (mod.equals("feedback")) {
			new File("target").mkdirs();
			try (FileWriter w = new FileWriter("target/stub-feedback.txt", StandardCharsets.UTF_8, true)) {
				w.write(p.get("kind") + "\t" + ("" + p.get("content")).replace('\n', ' ') + "\n");
			}
			answer = "1";
		} else if (mod.equals("config")) {
			answer = single(new JSONObject(text("config.json")));
		} else if (mod.equals("movie") && find(items, "id", mid) != null) {
			JSONObject it = find(items, "id", mid);
			send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + it.optString("name") + "</h1><p>"
					+ it.optString("synopsis") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		} else {
			send(ex, 404, "text/plain", ("unknown mod " + mod).getBytes());
			return;
		}
		send(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** An item as the server shows it: plays counted here and ratings posted here are added in. */
	private JSONObject view(JSONObject it) throws Exception {
		JSONObject v = new JSONObject(it.toString());
		String id = it.optString("id");
		v.put("playtimes", "" + (Integer.parseInt(it.optString("playtimes")) + clicks.getOrDefault(id, 0)));
		List<Float> g = grades.get(id);
		if (g != null) {
			float sum = Float.parseFloat(it.optString("moviegrade"));
			for (Float f : g)
				sum += f;
			v.put("moviegrade", String.format(Locale.US, "%.1f", sum / (g.size() + 1)));
		}
		return v;
	}

	private static String page(List<JSONObject> list, String pageStr) throws Exception {
		int page = pageStr == null ? 1 : Integer.parseInt(pageStr);
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < page * PAGE_SIZE; i++)
			a.put(list.get(i));
		return new JSONObject().put("total", "" + list.size()).put("pagesize", "" + PAGE_SIZE).put("page", "" + page)
				.put("list", a).toString();
	}

	private static String single(JSONObject item) throws Exception {
		return new JSONObject().put("list", new JSONArray().put(item)).toString();
	}

	/** Sign-in and registration, answering a uid or one of the app's IDatas.ServerMsg codes. */
	private String member(Map<String, String> p) {
		String name = p.getOrDefault("username", ""), pwd = p.getOrDefault("password", "");
		String[] u = users.get(name);
		if (name.isEmpty() || pwd.isEmpty())
			return "null";
		if ("login".equals(p.get("mod")))
			return u == null ? "-1" : u[0].equals(pwd) ? u[1] : "-2";
		if (!name.matches("\\w{3,15}"))
			return "-1";
		if (u != null)
			return "-3";
		int uid = 0;
		for (String[] x : users.values())
			uid = Math.max(uid, Integer.parseInt(x[1]));
		users.put(name, new String[] { pwd, "" + (uid + 1) });
		return "" + (uid + 1);
	}

	/** The GData Atom feed: words of q and the /-/ keyword categories select, orderby sorts, start-index and max-results page. */
	private String feed(Map<String, String> p, String path) throws Exception {
		List<String> terms = new ArrayList<String>();// each entry: alternatives separated by "|"
		if (p.get("q") != null)
			for (String w : p.get("q").trim().split("\\s+"))
				terms.add(w);
		if (path.contains("/-/"))
			for (String seg : path.substring(path.indexOf("/-/") + 3).split("/"))
				terms.add(URLDecoder.decode(seg, "UTF-8").replaceAll("\\{[^}]*\\}", ""));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject v : youtube) {
			String text = (v.optString("title") + " " + v.optString("keywords") + " " + v.optString("description")).toLowerCase();
			boolean ok = true;
			for (String t : terms) {
				boolean any = false;
				for (String alt : t.split("\\|"))
					any |= text.contains(alt.toLowerCase());
				ok &= any;
			}
			if (ok)
				found.add(v);
		}
		String order = "" + p.get("orderby");
		if (order.equals("viewCount") || order.equals("rating")) {
			String key = order;
			found.sort(Comparator.comparingDouble((JSONObject v) -> -Double.parseDouble(v.optString(key))));
		} else if (order.equals("published"))
			found.sort(Comparator.comparing((JSONObject v) -> v.optString("published")).reversed());
		int start = Integer.parseInt(p.getOrDefault("start-index", "1")), max = Integer.parseInt(p.getOrDefault("max-results", "25"));
		StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:yt='http://gdata.youtube.com/schemas/2007' xmlns:gd='http://schemas.google.com/g/2005'>"
				+ "<id>http://gdata.youtube.com/feeds/api/videos</id><updated>2012-06-01T00:00:00.000Z</updated>"
				+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://gdata.youtube.com/schemas/2007#video'/>"
				+ "<title type='text'>Videos</title><openSearch:totalResults>" + found.size() + "</openSearch:totalResults>"
				+ "<openSearch:startIndex>" + start + "</openSearch:startIndex><openSearch:itemsPerPage>" + max + "</openSearch:itemsPerPage>\n");
		for (int i = start - 1; i >= 0 && i < found.size() && i < start - 1 + max; i++) {
			JSONObject v = found.get(i);
			String id = v.optString("videoid"), title = esc(v.optString("title")), desc = esc(v.optString("description")), cat = esc(v.optString("category"));
			x.append("<entry><id>http://gdata.youtube.com/feeds/api/videos/").append(id).append("</id><published>").append(v.optString("published"))
					.append("</published><updated>").append(v.optString("published")).append("</updated>")
					.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://gdata.youtube.com/schemas/2007#video'/>")
					.append("<title type='text'>").append(title).append("</title><content type='text'>").append(desc).append("</content>")
					.append("<media:group><media:category label='").append(cat).append("' scheme='http://gdata.youtube.com/schemas/2007/categories.cat'>")
					.append(cat).append("</media:category><media:description type='plain'>").append(desc).append("</media:description>")
					.append("<media:keywords>").append(esc(v.optString("keywords"))).append("</media:keywords>")
					.append("<media:player url='http://www.youtube.com/watch?v=").append(id).append("'/>")
					.append("<media:thumbnail url='http://i.ytimg.com/vi/").append(id).append("/default.jpg' height='90' width='120'/>")
					.append("<media:thumbnail url='http://i.ytimg.com/vi/").append(id).append("/mqdefault.jpg' height='180' width='320'/>")
					.append("<media:title type='plain'>").append(title).append("</media:title><yt:duration seconds='").append(v.optString("duration"))
					.append("'/><yt:videoid>").append(id).append("</yt:videoid></media:group><gd:rating average='").append(v.optString("rating"))
					.append("' max='5' min='1' numRaters='").append(v.optString("numRaters")).append("' rel='http://schemas.google.com/g/2005#overall'/>")
					.append("<yt:statistics favoriteCount='0' viewCount='").append(v.optString("viewCount")).append("'/></entry>\n");
		}
		return x.append("</feed>\n").toString();
	}

	/** YouTube's stream map: fmt_url_map lists "format|url" pairs, comma-separated, as the item's streams give them. */
	private String videoInfo(String id) throws Exception {
		JSONObject v = find(youtube, "videoid", id);
		if (v == null)
			return "status=fail&errorcode=100&reason=" + URLEncoder.encode("This video does not exist.", "UTF-8");
		List<String> map = new ArrayList<String>();
		for (String s : v.optString("streams").split("\\|"))
			map.add(s.split(":")[0] + "|" + VIDEO_PATH + s.split(":")[1]);
		return "status=ok&video_id=" + id + "&title=" + URLEncoder.encode(v.optString("title"), "UTF-8")
				+ "&fmt_url_map=" + URLEncoder.encode(String.join(",", map), "UTF-8");
	}

	/** A data file, whole or from "Range: bytes=N-[M]" (206 with Content-Range). */
	private static void file(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", ("no file " + f.getName()).getBytes());
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String type = f.getName().endsWith(".png") ? "image/png" : f.getName().endsWith(".srt") ? "text/plain; charset=UTF-8" : "video/mp4";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m != null && m.matches()) {
			int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(m.group(2)));
			if (from >= b.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			send(ex, 206, type, java.util.Arrays.copyOfRange(b, from, to + 1));
		} else
			send(ex, 200, type, b);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		}
		ex.close();
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : s.split("&"))
			if (!kv.isEmpty())
				p.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
		return p;
	}

	private static String text(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	private static List<JSONObject> read(String name) {
		try {
			JSONArray a = new JSONArray(text(name));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < a.length(); i++)
				list.add(a.getJSONObject(i));
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
}
