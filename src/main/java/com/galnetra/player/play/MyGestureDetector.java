package com.galnetra.player.play;

import android.content.Context;
import android.view.GestureDetector;

/**
 * PlayAction's alternative gesture detector, a plain GestureDetector.
 */
public class MyGestureDetector extends GestureDetector {
	public MyGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
		super(context, listener);
	}
}
