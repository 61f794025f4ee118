/*
 * Builds paths for cached files under a fixed temporary directory on external storage. The file
 * name comes from a URL: the last path segment for plain URLs, the second-to-last for online ones.
 * GetTmpPicName creates the directory when needed and returns null without mounted storage.
 * GetTmpPicFile also returns null unless that file already exists.
 */
package com.galnetra.tools;

import android.os.Environment;

import java.io.File;

public class SdcardHelper {
	public static String SDCARD_DIR = "/sdcard/3dvplayer/tmp/";

	// 判断是否有SDcard
	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 获取文件名
	public static String GetFileName(String path) {
		String filename = null;
		int pos = path.lastIndexOf("/");
		if (pos > 0)
			filename = path.substring(pos + 1);

		return filename;
	}

	// 获取在线视频文件名
	public static String getYoutubeFileName(String url) {
		String filename = null;
		String[] items = url.split("/");
		if (items.length > 1) {
			// For "x/abc/play" the items are x, abc and play, so the name is abc; split drops
			// trailing empty strings, so a trailing slash does not shift the choice.
			filename = items[items.length - 2];
		}
		return filename;
	}

	// 获取缓存文件路径
	public static String GetTmpPicFile(String Url, boolean isOnline) {
		String Filepath = GetTmpPicName(Url, isOnline);
		if (Filepath != null) {
			File destfile = new File(Filepath);
			if (!destfile.isFile()) {
				Filepath = null;
			}

		}
		return Filepath;
	}

	// 获取缓存文件名字
	public static String GetTmpPicName(String Url, boolean isYoutube) {
		String Filepath = null;
		// 判断是否有SDcard
		if (isHasSdcard()) {
			String Filename = null;

			if (!isYoutube) {
				Filename = GetFileName(Url);
			} else {
				Filename = getYoutubeFileName(Url);
			}

			if (Filename != null) {
				// 缓存目录判断
				File destDir = new File(SDCARD_DIR);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				// Checked again because mkdirs can fail, in which case Filepath stays null.
				if (destDir.exists()) {
					Filepath = SDCARD_DIR + Filename;
				}

			}
		}
		return Filepath;
	}
}
