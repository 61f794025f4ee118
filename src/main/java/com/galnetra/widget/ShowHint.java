/*
 * Shows a guide overlay, either the history guide (1) or the play guide (2), inflated from
 * R.layout.hint and removed five seconds later. Each guide has a stored Value under its own setup
 * key, created with "yes". The overlay appears only while that value is not "no", and if its
 * checkbox is ticked when the timer fires the value becomes "no". key and value persist between
 * calls and are replaced only when the guide type changes.
 */
package com.galnetra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnetra.player.R;
import com.galnetra.tools.Value;

/** 
 * @description 提示信息显示
 */
public class ShowHint extends LinearLayout {
	LinearLayout layout = null;
	RelativeLayout layout_guide_history;
	RelativeLayout layout_guide_play;
	private CheckBox checkBox;
	String key="";
	Value value;

	/**
	 * Fires after the five-second delay and reads the checkbox of the guide shown last.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeView(layout);
			if(checkBox.isChecked()){
				value.set("no");
			}
		};
	};
	private Context mContext;

	public ShowHint(Context context) {
		super(context);
		mContext=context;
	}

	public ShowHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	/**
	 * 
	 * 根据偏好设置显示
	 * 
	 * */
	public void showHint(int i) {
		// Any other i leaves key and value as they were.
		switch(i){
		case 1:
			if (!"setup_hishint".equals(key)) {
				key="setup_hishint";
				value=Value.newValue(key, "yes");
			}
			break;
		case 2:
			if (!"setup_playhint".equals(key)) {
				key="setup_playhint";
				value=Value.newValue(key, "yes");
			}
			break;
		}
		// A stored "no" means the user opted out, so nothing is shown.
		if (!"no".equals((String) value.get())) {
			init(i);
		}
	}

	private void init(int id) {
		// The layout is inflated once and reused for both guides.
		if (layout == null) {
			layout = ((LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hint, null));
			layout_guide_history = (RelativeLayout) layout.findViewById(R.id.layout_guide_history);
			layout_guide_play = (RelativeLayout) layout.findViewById(R.id.layout_guide_play);
		}

		switch (id) {
		case 1: // history:
			layout_guide_history.setVisibility(View.VISIBLE);
			layout_guide_play.setVisibility(View.GONE);
			checkBox = (CheckBox) layout.findViewById(R.id.cb_guide_his);
			// The checkbox is cleared each time, so the opt-out must be ticked on each showing.
			checkBox.setChecked(false);
			break;
		case 2: // play:
			layout_guide_history.setVisibility(View.GONE);
			layout_guide_play.setVisibility(View.VISIBLE);
			checkBox = (CheckBox) layout.findViewById(R.id.cb_guide_play);
			checkBox.setChecked(false);
			break;
		default:
			break;
		}

		try {
			setAnimation(null); // 指定默认动画
			addView(layout); // 显示界面
			// What 0 is does not matter, because the handler ignores msg.what.
			handler.sendEmptyMessageDelayed(0, 5000); // 5秒后取消显示
		} catch (Exception e) {
		}
	}

	/**
	 * 指定动画
	 */
	@Override
	public void setAnimation(Animation anim) {
		// A null animation falls back to R.anim.show, which init relies on by passing null.
		if (anim == null) {
			anim = AnimationUtils.loadAnimation(mContext, R.anim.show);
		}
		super.setAnimation(anim);
	}
	
}
