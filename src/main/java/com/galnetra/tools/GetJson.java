package com.galnetra.tools;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches one JSON answer: {"total","pagesize","page","list":[{...}]} for a list page,
 * {"list":[{...}]} for a single item, or top-level fields such as "srt_zh".
 */
public class GetJson {
	private volatile JSONObject root;
	private volatile ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private volatile int total;
	// Written last, so that a reader seeing a page size sees the page; 0 until a page has loaded.
	private volatile int pagesize;

	public boolean getNetData(String url) {
		return getNetData(url, "UTF-8");
	}

	public boolean getNetData(String url, String charset) {
		try {
			byte[] data = NetUtils.downloadURL(url);
			if (data == null)
				return false;
			JSONObject json = new JSONObject(new String(data, charset));
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			JSONArray array = json.optJSONArray("list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				for (Iterator<String> it = o.keys(); it.hasNext();) {
					String k = it.next();
					map.put(k, o.getString(k));
				}
				items.add(map);
			}
			root = json;
			list = items;
			total = json.optInt("total", items.size());
			pagesize = json.optInt("pagesize", 0);
			return true;
		} catch (Exception e) {
			PrintUtils.printError(e);
			return false;
		}
	}

	public int getPagesize() {
		return pagesize;
	}

	public int getTotal() {
		return total;
	}

	// index is the global item index; it is mapped into this page. null when absent.
	public HashMap<String, String> getItem(int index) {
		int size = pagesize;
		ArrayList<HashMap<String, String>> items = list;
		int i = size > 0 ? index % size : index;
		return i >= 0 && i < items.size() ? items.get(i) : null;
	}

	public String getStr(int index, String key) {
		HashMap<String, String> map = getItem(index);
		String s = map == null ? null : map.get(key);
		return s == null ? "" : s;
	}

	public String getStr(String key) {
		JSONObject json = root;
		return json == null ? "" : json.optString(key, "");
	}

	public boolean initSrtDataByMID(String url, String mid) {
		return getNetData(url + "&mid=" + mid);
	}

	public boolean initSrtDataByName(String url, String name) {
		return getNetData(url + "&subject=" + Uri.encode(name));
	}

	// 字幕文件名（相对 SUBTITLE_PATH）
	public ArrayList<String> getSrtnames() {
		ArrayList<String> names = new ArrayList<String>();
		for (String s : getStr("srt_zh").split("\\|"))
			if (!"".equals(s))
				names.add(s);
		return names;
	}
}
