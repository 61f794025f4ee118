/*
 * Overrides brightness for one activity's window, not the system setting; the params must be set
 * back to apply.
 */
package com.galnetra.tools;

import android.app.Activity;
import android.view.WindowManager;

public class PlayRegulate {

	// 设置窗口亮度 0..1
	public static void setBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}
}
