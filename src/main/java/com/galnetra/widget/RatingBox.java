package com.galnetra.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One score row: label, a bar filled to value/maxScore (VstarProgressControll) and the value as
 * text, e.g. "ratingnow [#####   ] 6.0" for 6 out of 10.
 */
public class RatingBox extends LinearLayout {
	private TextView mLabel;
	private VstarProgressControll mBar;
	private TextView mValue;
	private int mMaxScore;

	public RatingBox(Context ctx, String label, int maxScore) {
		super(ctx);
		mMaxScore = maxScore;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mLabel = new TextView(ctx);
		mLabel.setText(label);
		mBar = new VstarProgressControll(ctx);
		mBar.setPadding(5, 0, 5, 0);
		mValue = new TextView(ctx);
		addView(mLabel);
		addView(mBar);
		addView(mValue);
		SetValue(0);
	}

	/**
	 * The bar is cut in tenths of a point: 8.5 of 10 fills 85/100 of it.
	 */
	public void SetValue(float value) {
		mBar.SetValue(Math.round(value * 10), mMaxScore * 10);
		// Two decimals at most, e.g. 8.5 or 4.56.
		mValue.setText(String.valueOf(Math.round(value * 100) / 100f));
	}

	public void SetTextSize(int unit, float size) {
		mLabel.setTextSize(unit, size);
		mValue.setTextSize(unit, size);
	}
}
