/*
 * Draws six control bitmaps (lock, switch, previous, start, next, quit) in one row along the
 * bottom of the screen. init() stores the bitmaps, reads the screen size, computes every position,
 * then invalidates the view. onDraw() draws the row only after all six bitmaps have been set.
 */
package com.galnetra.player.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.galnetra.player.play.subtitles3d.ChangeUnit;
import com.galnetra.tools.PrintUtils;

public class UiView extends View {
	private Bitmap bmp_lock;
	private Bitmap bmp_switch;
	private Bitmap bmp_pre;
	private Bitmap bmp_start;
	private Bitmap bmp_next;
	private Bitmap bmp_quit;
	private int width;
	private int height;
	private int onex;
	private int oney;
	private int twox;
	private int twoy;
	private int threex;
	private int threey;
	private int fourx;
	private int foury;
	private int fivex;
	private int fivey;
	private int sixx;
	private int sixy;

	public UiView(Context context) {
		super(context);
	}

	public UiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context ctx, Bitmap bmp_lock, Bitmap bmp_switch, Bitmap bmp_pre, Bitmap bmp_start,
			Bitmap bmp_next, Bitmap bmp_quit) {
		this.bmp_lock = bmp_lock;
		this.bmp_switch = bmp_switch;
		this.bmp_pre = bmp_pre;
		this.bmp_start = bmp_start;
		this.bmp_next = bmp_next;
		this.bmp_quit = bmp_quit;
		// The screen size is read only while height is still 0, so the first init() call fixes it.
		if (height == 0) {
			width = ((Activity) ctx).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			height = ((Activity) ctx).getWindow().getWindowManager().getDefaultDisplay().getHeight();
		}
		PrintUtils.print("screen width:---------------" + width);

		// Positions are computed once, so later init() calls with other bitmaps keep the first
		// layout.
		if (onex == 0) {
			// x is the step between the left edges of neighbouring icons, and the row is centred
			// as a 455 dp block. Example at density 1 on an 800×480 screen: onex = (800 - 455) / 2
			// = 172, giving left edges 172, 257, 342, 427, 512 and 597.
			int x = ChangeUnit.dip2px(ctx, 85);
			onex = (width - ChangeUnit.dip2px(ctx, 455)) / 2;

			// When either screen dimension is over 900 px, the step grows to 100 dp and the block
			// to 535 dp.
			if (width > 900 || height > 900) {
				x = ChangeUnit.dip2px(ctx, 100);
				onex = (width - ChangeUnit.dip2px(ctx, 535)) / 2;
			}
			// Each icon's top sits above the bottom edge by its own pixel height minus 5, passed
			// through dip2px.
			oney = height - ChangeUnit.dip2px(ctx, bmp_lock.getHeight() - 5);
			twox = onex + x;
			twoy = height - ChangeUnit.dip2px(ctx, bmp_switch.getHeight() - 5);
			threex = twox + x;
			threey = height - ChangeUnit.dip2px(ctx, bmp_pre.getHeight() - 5);
			fourx = threex + x;
			foury = height - ChangeUnit.dip2px(ctx, bmp_start.getHeight() - 5);
			fivex = fourx + x;
			fivey = height - ChangeUnit.dip2px(ctx, bmp_next.getHeight() - 5);
			sixx = fivex + x;
			sixy = height - ChangeUnit.dip2px(ctx, bmp_quit.getHeight() - 5);
		}
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBitmap(canvas, this.bmp_lock, this.bmp_switch, this.bmp_pre, this.bmp_start, this.bmp_next, this.bmp_quit);
	}

	private void drawBitmap(Canvas canvas, Bitmap bmp_lock, Bitmap bmp_switch, Bitmap bmp_pre, Bitmap bmp_start,
			Bitmap bmp_next, Bitmap bmp_quit) {
		// If any bitmap is null, nothing is drawn, so the view stays blank until init() supplies
		// all six.
		if (bmp_lock != null && bmp_switch != null && bmp_pre != null && bmp_start != null && bmp_next != null
				&& bmp_quit != null) {
			canvas.drawBitmap(bmp_lock, onex, oney, null);
			canvas.drawBitmap(bmp_switch, twox, twoy, null);
			canvas.drawBitmap(bmp_pre, threex, threey, null);
			canvas.drawBitmap(bmp_start, fourx, foury, null);

			canvas.drawBitmap(bmp_next, fivex, fivey, null);
			canvas.drawBitmap(bmp_quit, sixx, sixy, null);
		}
	}
}
