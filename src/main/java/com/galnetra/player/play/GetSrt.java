/*
 * Fetches a URL's body through NetUtils and writes it beneath the external storage directory. Any
 * failed download or write error returns false.
 */
package com.galnetra.player.play;

import android.os.Environment;

import com.galnetra.tools.NetUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a subtitle file to <external storage>/savePath/fileName.
 */
public class GetSrt {
	public static boolean DownloadSrt(String url, String savePath, String fileName) {
		byte[] data = NetUtils.downloadURL(url);
		if (data == null)
			return false;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), savePath);
			// Creates any missing folders; if that fails, opening the stream below throws and
			// false is returned.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
