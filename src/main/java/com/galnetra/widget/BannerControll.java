/*
 * Builds a bar of text items, with an optional leading arrow and a trailing end image. Each item's
 * view id is its insertion index. All item clicks go through one internal listener, which forwards
 * that id to the caller's int-based OnClickListener. SetHot highlights one index and restores the
 * normal background on the rest. Text size is read from a string resource at construction, and
 * setTextSize affects only items and arrows created afterwards.
 */
package com.galnetra.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetra.player.R;

import java.util.ArrayList;

public class BannerControll extends LinearLayout {
	private Context mContext = null;
	private ArrayList<TextView> mItems = null;
	private int mItemCount = 0;
	private TextView mLeftview = null;
	private ImageView mRightview = null;
	private Drawable mIco = null;
	private OnClickListener mClickListener = null;
	/**
	 * One instance shared by every item, so every tap reaches the same forwarding onClick.
	 */
	private InternalClickListener mInternalClickListener =new InternalClickListener();
	float mTextSize = 12;
	public BannerControll(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	public BannerControll(Context context) {
		super(context);
		Init(context);
	}
	public BannerControll(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		Init(context);
	}
	
	/**
	 * 设置顶栏字符大小
	 */
	public void setTextSize(float newSize){
		mTextSize = newSize;
	}
	
	/**
	 * 增加顶栏项目
	 */
	public void addItem(String text){
		TextView item = new TextView(mContext);
		item.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		item.setBackgroundResource(R.drawable.banner_normal_background);
		item.setTextSize(mTextSize);
		item.setPadding(12, 0, 12, 0);
		item.setGravity(Gravity.CENTER);
		item.setText(text);
		// The id equals the item's index in mItems, which the listener reports and SetHot compares
		// against; clean resets the counter, so ids restart at 0.
		item.setId(mItemCount);
		item.setOnClickListener(mInternalClickListener);
		addView(item);
		mItems.add(mItemCount, item);
		mItemCount++;
	}	
	
	/**
	 * 设置项目点击事件
	 */
	public void setOnClickListener(OnClickListener newListener){
		// Takes this class's own interface, so it overloads rather than replaces
		// View.setOnClickListener; items read the stored listener at click time, so setting it
		// after addItem still works.
		mClickListener = newListener;
	}
	
	/**
	 * 清除顶栏项目
	 */
	public void clean(){
		// Also removes the arrow and end views, so they must be added again after cleaning.
		removeAllViews();
		mItems.clear();
		mItemCount = 0;
	}
	
	/**
	 * 增加箭头
	 */
	public void addIcon(){
		// Builds a new arrow view on each call, so setIcon must run first for the icon to appear.
		initIcon();
		addView(mLeftview);
	}
	
	/**
	 * 增加结束条
	 */	
	public void addEndl(){
		mRightview = new ImageView(mContext);
		mRightview.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mRightview.setImageResource(R.drawable.banner_endl);		
		addView(mRightview);
	}
	
	/**
	 * 把指定项目提亮，其余项目恢复普通背景
	 */
	public void SetHot(int id){
		// Loops up to mItemCount, so an id out of range leaves every item on the normal
		// background.
		for (int i=0; i<mItemCount; i++){
			if (i == id){
				mItems.get(i).setBackgroundResource(R.drawable.banner_hot_background);
				// The hot item stops reporting taps; setOnClickListener below makes the others
				// clickable again, but only when a caller listener has been set.
				mItems.get(i).setClickable(false);
			}
			else{
				mItems.get(i).setBackgroundResource(R.drawable.banner_normal_background);
				if (mClickListener != null)
					mItems.get(i).setOnClickListener(mInternalClickListener);
			}
		}
	}
	

	/**
	 * 设置箭头图标
	 */
	public void setIcon(int id){
		if (mContext != null){
			mIco = mContext.getResources().getDrawable(id);
			// setCompoundDrawables draws nothing without bounds, so they are set from the
			// drawable's intrinsic size.
			mIco.setBounds(0, 0, mIco.getIntrinsicWidth(), mIco.getIntrinsicHeight());
		}
	}
	

	/**
	 * 构建箭头
	 */
	private void initIcon(){
		if (mContext != null){
			mLeftview = new TextView(mContext);
			mLeftview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));							
			mLeftview.setBackgroundResource(R.drawable.banner_normal_background);
			mLeftview.setTextSize(mTextSize);
			mLeftview.setPadding(5, 0, 5, 0);
			mLeftview.setGravity(Gravity.CENTER);
			if (mIco != null)
				mLeftview.setCompoundDrawables(mIco, null, null, null);		
		}		
	}
	
	private class  InternalClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (mClickListener != null)
				mClickListener.onClick(v.getId());
		}		
	}
	
	public interface OnClickListener{
		void onClick(int id);
	}
	
	private void Init(Context context){
		mContext = context;
		mItems = new ArrayList<TextView>();
		try{
			// If the resource is missing or not a number, the exception is swallowed and the
			// default of 12 stays.
			mTextSize =Float.parseFloat(mContext.getResources().getString(R.string.banner_text_size));
		}catch(Exception e){
			
		}
	}
}
