/*
 * Compares the installed version code of this app with a version code read from a remote JSON file
 * and reports whether an upgrade exists. The server's version name and release text are kept in
 * static fields for other code to show.
 */
package com.galnetra.business;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnetra.config.IDatas;
import com.galnetra.tools.GetJson;

/**
 *
 * @Description APP版本更新功能
 */
public class AppUpdate {
	private Context context;

	public static String newVerName = "";
	private int newVerCode = 0;
	public static String verName;
	public static String newVerText = "";
	public AppUpdate(Context c) {
		context = c;
	}

	/**
	 * Returns UPGRADE only when the server code is greater than the installed one. Otherwise it
	 * returns NOUPGRADE if force is set, or 100000 if it is not, whether the fetch failed or the
	 * app is already current.
	 */
	public synchronized int checkUpdate(boolean force) {
		int resint = IDatas.Messages.NOUPGRADE;
		// Stays -1 if the package lookup fails, so any server code of 0 or more counts as newer.
		int verCode = -1;
		
		try {
			verCode = context.getPackageManager().getPackageInfo("com.galnetra.player", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

        verName = getVerName(context);

		if (getServerVerCode()) {
			if (newVerCode > verCode) {
				resint = IDatas.Messages.UPGRADE;
			} else {
				if(!force)
					resint = 100000;
			}
		} else {
			if(!force)
				resint = 100000;

		}
		
		return resint;
	}

    /**
     * 获取版本信息
     * @return
     */
	private boolean getServerVerCode() {
		boolean blret = false;
		try {
			GetJson json = new GetJson();
			json.getNetData("http://updates.example/attachment/ver.js", "GB2312");
			// A missing or non-numeric verCode throws here; the catch turns that into a failed
			// check.
			newVerCode = Integer.parseInt(json.getStr(0, "verCode"));
			newVerName = json.getStr(0, "verName");
			newVerText = json.getStr(0, "verText");
			blret = true;
		} catch (Exception e) {
			blret = false;
			e.printStackTrace();
		}

		return blret;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo("com.galnetra.player", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
}
