/*
 * Reports the device model and the default locale's language code; the constructor keeps nothing
 * from its context.
 */
package com.galnetra.tools;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class MobileMng {

	public MobileMng(Context context) {
	}

	// 手机型号
	public String getModel() {
		return Build.MODEL;
	}

	// 系统语言，如 "zh"、"en"
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
