/*
 * Reports the total or available size of external storage in megabytes, computed from StatFs block
 * counts, or -1 when storage is not mounted.
 */
package com.galnetra.tools;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdcardUtiles {

	/**
	 * 获取SD卡大小（兆为单位），未挂载时返回-1
	 */
	public static double getSize(boolean isGetAvailable) {
		if (!isSdcardMounted()) {
			return -1;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs state = new StatFs(path.getPath());
		int blockSize = state.getBlockSize(); // 一个block的本字节数
		int availableBlock = state.getAvailableBlocks(); // 可用的block数
		int totalBlock = state.getBlockCount(); // 总共的block数
		if (isGetAvailable) {
			// The cast applies before multiplying, so blocks times block size is computed in
			// double and cannot overflow int; 1000 blocks of 4096 bytes give 4096000 / 1048576,
			// about 3.9 MB.
			return (double) availableBlock * blockSize / Math.pow(1024, 2); // 兆为单位
		} else {
			return (double) totalBlock * blockSize / Math.pow(1024, 2);
		}
	}

	/**
	 * 判断SD卡是否有挂载
	 */
	private static boolean isSdcardMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
