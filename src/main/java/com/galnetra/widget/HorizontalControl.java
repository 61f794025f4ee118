package com.galnetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetra.player.R;

import java.util.ArrayList;

/**
 * The bottom dock bar: icon-over-text items in one row. A click reports the item's index (addItem
 * order). Items added with flag true (setup, exit) only act and never become the hot item, since
 * Back replays a click on the hot item.
 */
public class HorizontalControl extends LinearLayout {
	private ArrayList<TextView> mItems = new ArrayList<TextView>();
	private ArrayList<Boolean> mFlags = new ArrayList<Boolean>();
	private int mHot = 0;
	private int mScreenWidth = 0;
	private float mTextSize = 13;
	private OnClickListener mClickListener = null;

	public HorizontalControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * The longer screen side; addEndl shares it out among the items
	 */
	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public void setTextSize(float newSize) {
		mTextSize = newSize;
	}

	public void clean() {
		removeAllViews();
		mItems.clear();
		mFlags.clear();
		mHot = 0;
	}

	public void addItem(String text, int icon) {
		addItem(text, icon, false);
	}

	public void addItem(String text, int icon, boolean flag) {
		TextView item = new TextView(getContext());
		item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		item.setBackgroundResource(R.drawable.dockbar_bg);
		item.setTextSize(mTextSize);
		item.setGravity(Gravity.CENTER);
		item.setText(text);
		item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null)
					mClickListener.onClick(mItems.indexOf(v));
			}
		});
		addView(item);
		mItems.add(item);
		mFlags.add(flag);
	}

	/**
	 * Ends the row: every item gets an equal part of the screen width
	 */
	public void addEndl() {
		for (TextView item : mItems)
			item.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth / mItems.size(),
					LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Highlights an item; an item added with flag true never becomes the hot item
	 */
	public void SetHot(int id) {
		if (id < 0 || id >= mItems.size() || mFlags.get(id))
			return;
		mHot = id;
		for (int i = 0; i < mItems.size(); i++)
			mItems.get(i).setBackgroundResource(i == id ? R.drawable.dockbar_hotbg : R.drawable.dockbar_bg);
	}

	public int getHotId() {
		return mHot;
	}

	public void setOnClickListener(OnClickListener newListener) {
		mClickListener = newListener;
	}

	public interface OnClickListener {
		void onClick(int position);
	}
}
