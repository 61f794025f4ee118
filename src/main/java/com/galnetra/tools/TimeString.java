/*
 * Converts between seconds or milliseconds and colon-separated clock strings.
 */
package com.galnetra.tools;

import java.util.Locale;

public class TimeString {

	// 秒 -> "HH:mm:ss"
	public static String getTimeBySecond(long second) {
		// Hours do not wrap at 24: 90061 s gives 25:01:01.
		return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
	}

	// 毫秒 -> "HH:mm:ss"
	public static String getTimeByDuration(long duration) {
		return getTimeBySecond(duration / 1000);
	}

	// "HH:mm:ss" -> 毫秒
	public static long getDurationByTimeStr(String time) {
		long second = 0;
		// Each field multiplies the running total by 60, so "1:30" gives 90 seconds.
		for (String s : time.split(":"))
			second = second * 60 + Long.parseLong(s.trim());
		return second * 1000;
	}
}
