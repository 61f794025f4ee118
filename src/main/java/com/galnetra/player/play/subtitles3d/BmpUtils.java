/*
 * Builds side-by-side 3D subtitle images. The text is first rendered as white, centred, stroked
 * lines, then squeezed to half width. Two copies are then interleaved column by column with a
 * horizontal offset. getDestBmp() chains these three steps. One static Paint is created lazily and
 * shared, and its text size and typeface are reset on each call.
 */
package com.galnetra.player.play.subtitles3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

public class BmpUtils {

	private static Paint paint;

	private BmpUtils(Context ctx) {

	}

	public static Bitmap getBitmapByString(String str, int fontSize, Typeface tf) {
		if (str != null) {
			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.STROKE);
			}
			paint.setTextSize(fontSize);

			try {
				paint.setTypeface(tf);
			} catch (Exception e) {
				paint.setTypeface(Typeface.DEFAULT);
			}

			FontMetrics fm = paint.getFontMetrics();
			// Line height in pixels: a top of -30 and a descent of 8 give ceil(38 + 1) = 39.
			double fh = Math.ceil(fm.descent - fm.top + 1);

			String[] strs2 = str.split("\n");
			String[] strs = str.split("\n");

			int h = strs.length;

			// Three lines at fh 39 give 39 × 3 + 5 = 122 rows.
			int bmpheight = (int) fh * h + 5;

			int index = 0;

			int l = strs.length;
			// Carries the widest line (as measured with paint) to index, and its width sets the
			// bitmap width. strs is reordered here, so drawing uses the untouched copy strs2.
			for (int i = 0; i < l - 1; i++) {
				float len1 = paint.measureText(strs[i]);
				float len2 = paint.measureText(strs[i + 1]);
				if (len1 < len2) {

					index = i + 1;

				} else {
					if (i == l - 2) {
						break;
					}
					String temp = strs[i];
					strs[i] = strs[i + 1];
					strs[i + 1] = temp;
					index = i + 1;
				}
			}

			// The width is the widest line plus 5 px of padding.
			int bmpwidth = (int) Math.ceil(paint.measureText(strs[index]) + 5);

			Bitmap bmp_out = Bitmap.createBitmap(bmpwidth, bmpheight, Config.ARGB_8888);
			Canvas cv = new Canvas(bmp_out);
			cv.drawARGB(0, 255, 255, 255);

			// Line i fills rows fh * i up to fh * (i + 1): its baseline is -top below the band's top.
			for (int i = 0; i < strs2.length; i++) {
				// Each line is centred horizontally on its own measured width.
				cv.drawText(strs2[i], (bmpwidth - (int) Math.ceil(paint.measureText(strs2[i]))) / 2,
						(int) Math.ceil(fh * i - fm.top), paint);
			}

			cv.save(Canvas.ALL_SAVE_FLAG);

			cv.restore();
			return bmp_out;
		}
		return null;
	}

	private static Bitmap getHalfBmp(Bitmap bmp) {
		if (bmp == null)
			return null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Only the width is halved, so a 200×40 image becomes 100×40.
		int mixedwidth = w / 2;
		int mixedheight = h;
		float scalewidth = ((float) mixedwidth) / w;
		float scaleheight = ((float) mixedheight) / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scalewidth, scaleheight);
		return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
	}

	private static Bitmap getMixedBmp(Bitmap lbmp, Bitmap rbmp, int divSet) {

		if (lbmp == null || rbmp == null) {
			return null;
		}
		// Rounds toward zero to an even offset (7 becomes 6, -7 becomes -6), so each copy keeps
		// its column parity.
		int div = divSet - divSet % 2;
		int dpos_lbmp = 0;
		int dpos_rbmp = 0;
		// A negative offset shifts the right copy, and a positive offset shifts the left copy.
		if (div < 0) {
			dpos_lbmp = 0;
			dpos_rbmp = -div;
		} else if (div > 0) {
			dpos_lbmp = div;
			dpos_rbmp = 0;
		}

		int bmpwidth = lbmp.getWidth();
		int bmpheight = lbmp.getHeight();

		// Width 100 with div 6 gives 206 columns, and the last left column, 2 × 99 + 1 + 6 = 205,
		// still fits.
		Bitmap bmp_out = Bitmap.createBitmap(bmpwidth * 2 + Math.abs(div), bmpheight, Config.ARGB_8888);
		Canvas cv = new Canvas(bmp_out);
		cv.drawARGB(0, 255, 255, 255);

		// interleave columns: left image on odd columns, right image on even columns
		for (int i = 0; i < bmpwidth; i++) {
			Bitmap cutBmpl = Bitmap.createBitmap(lbmp, i, 0, 1, bmpheight);
			Bitmap cutBmpr = Bitmap.createBitmap(rbmp, i, 0, 1, bmpheight);
			cv.drawBitmap(cutBmpl, i * 2 + 1 + dpos_lbmp, 0, null);
			cv.drawBitmap(cutBmpr, i * 2 + dpos_rbmp, 0, null);
			cutBmpl.recycle();
			cutBmpr.recycle();
		}
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return bmp_out;

	}

	/**
	 * Both eyes get the same half-width image, so only staticdiv separates them. A null str gives
	 * null at every step.
	 */
	public static Bitmap getDestBmp(String str, int fontSize, Typeface tf, int staticdiv) {
		Bitmap textbmp = getBitmapByString(str, fontSize, tf);
		Bitmap halfbmp = getHalfBmp(textbmp);
		return getMixedBmp(halfbmp, halfbmp, staticdiv);
	}

}
