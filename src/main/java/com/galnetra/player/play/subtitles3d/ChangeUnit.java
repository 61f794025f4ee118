/*
 * Converts dip to pixels, rounding to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.galnetra.player.play.subtitles3d;

import android.content.Context;

public class ChangeUnit {

	// dip -> px
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
