/*
 * Builds a vertical list of tappable text items and keeps one index marked with the search_kindnow
 * background. The shared mItemListener turns a tap into the item's child index, marks it and then
 * passes it on. addItem marks the stored index again after each addition, so the mark outlives
 * clean() and lands on whatever item later sits at that index.
 */
package com.galnetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetra.player.R;

/**
 * The search page's category list (banner_controll_search). A tap makes the item hot
 * (search_kindnow background) and reports its index.
 */
public class SearchBannerControll extends LinearLayout {
	private float mTextSize = 12;
	/**
	 * Starts at 0, so the first item added is marked before any tap.
	 */
	private int mHot = 0;
	private OnClickListener mClickListener;

	public interface OnClickListener {
		void onClick(int pos);
	}

	private View.OnClickListener mItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = indexOfChild(v);
			setHot(pos);
			if (mClickListener != null)
				mClickListener.onClick(pos);
		}
	};

	public SearchBannerControll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Applies to items added afterwards.
	 */
	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void clean() {
		removeAllViews();
	}

	public void addItem(String text) {
		TextView item = new TextView(getContext());
		item.setTextSize(mTextSize);
		item.setPadding(20, 10, 20, 10);
		item.setText(text);
		item.setOnClickListener(mItemListener);
		addView(item);
		setHot(mHot);
	}

	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
	}

	private void setHot(int pos) {
		// There is no range check: an index past the last child marks nothing until enough items
		// exist.
		mHot = pos;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setBackgroundResource(i == pos ? R.drawable.search_kindnow : 0);
	}
}
