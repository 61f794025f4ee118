/*
 * Draws one subtitle bitmap centred horizontally and raised marginBottom pixels above the bottom
 * of the screen. init() stores the bitmap, reads the screen size once, and triggers a redraw.
 */
package com.galnetra.player.play.subtitles3d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SubView extends View {

	private Bitmap destBitmap;
	private int width;
	private int height;
	private int marginBottom;

	public SubView(Context context) {
		super(context);
	}

	public SubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Bitmap destBmp, Context ct, int marginBottom) {

		this.destBitmap = destBmp;
		this.marginBottom = marginBottom;
		if (height == 0) {
			width = ((Activity) ct).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			height = ((Activity) ct).getWindow().getWindowManager().getDefaultDisplay().getHeight();
		}

		invalidate();
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		drawBitmap(canvas, this.destBitmap);
	}

	private void drawBitmap(Canvas canvas, Bitmap destbmp) {

		if (destbmp != null) {
			int w = destbmp.getWidth();
			int x = 0;
			// A bitmap as wide as the screen or wider starts at column 0.
			if (w < width) {
				x = (width - w) / 2;
			}
			// Rounds down to an even column (135 becomes 134), so the interleaved columns keep the
			// same odd and even screen parity.
			x = x - x % 2;
			// Example: a screen height of 720, a bitmap height of 122 and a margin of 40 give y =
			// 558.
			int y = height - destbmp.getHeight() - marginBottom;
			canvas.drawBitmap(destbmp, x, y, null);
		}

	}
}
