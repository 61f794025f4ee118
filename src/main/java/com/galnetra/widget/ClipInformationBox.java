/*
 * Shows a video's name, a line combining duration, audio track and subtitle labels, and two
 * ratings in a vertical box anchored to the bottom centre of a RelativeLayout. Init builds the
 * child views and a single RelativeLayout.LayoutParams that SetSize and SetbottomMargin later
 * change and reapply. SetMap fills the texts from string keys. SetSize scales the fonts to the
 * given height and enlarges the box to fit its measured content.
 */
package com.galnetra.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetra.player.R;
import com.galnetra.tools.TimeString;

import java.util.HashMap;
import java.util.Locale;

public class ClipInformationBox extends LinearLayout {
	private TextView mViedoName;

	private TextView mVideolasttime;// 时长、音轨、字幕

	private RatingBox mRating;// 电影评分

	private RatingBox mRating3d;// 3D电影评分

	private RelativeLayout.LayoutParams mParams;

	private LinearLayout.LayoutParams mViedoNameparams, mVideolasttimeparams,
			mRatingparams, mRating3dparams;

	private LinearLayout bottom;

	TimeString timeString = new TimeString();
	/**
	 * Device language, read once at construction, decides which subtitle label SetMap shows when
	 * both are present.
	 */
	private String lan = Locale.getDefault().getLanguage().toLowerCase();

	public ClipInformationBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public ClipInformationBox(Context context) {
		super(context);
		Init();
	}

	/*
	 * 功能：设置尺寸 表达式：SetSize(int w,int h) 参数： w：宽度 h：高度 返回值：无
	 */
	public void SetSize(int w, int h) {

		// The name takes a quarter of the height and the other texts 3 px less; h=80 gives 20 px
		// and 17 px.
		float text_h = (float) h / 4.0f;
		float subsize = text_h - 3.0f;
		mViedoName.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_h);
		mVideolasttime.setTextSize(TypedValue.COMPLEX_UNIT_PX, subsize);
		mRating3d.SetTextSize(TypedValue.COMPLEX_UNIT_PX, subsize);
		mRating.SetTextSize(TypedValue.COMPLEX_UNIT_PX, subsize);

		// measure(0, 0) is an unspecified measure spec, so it yields the natural size under the
		// new text sizes, which the checks below use as minimums.
		this.measure(0, 0);
		bottom.measure(0, 0);
		// 评分、评星的话长度不够就加长
		if (w <= bottom.getMeasuredWidth()) {
			// The box is widened to the ratings row; w=100 with the row measuring 140 becomes 140.
			w = bottom.getMeasuredWidth();
		}

		// The same floor applies to the height, using the whole box's measured size.
		if (h <= this.getMeasuredHeight()) {
			h = this.getMeasuredHeight();
		}

		mParams.width = w;
		mParams.height = h;
		this.setLayoutParams(mParams);

	}

	/*
	 * 功能：设置边距 表达式：SetbottomMargin(int h) 参数： h：底部边距 返回值：无
	 */
	public void SetbottomMargin(int h) {
		mParams.bottomMargin = h;
		this.setLayoutParams(mParams);
	}

	/*
	 * 功能：设置信息 表达式：SetMap(HashMap<String, String> map) 参数： HashMap<String,
	 * String> map：name，track，caption，captionen，timeall，moviegrade，moviecuble
	 * 返回值：无
	 */
	public void SetMap(HashMap<String, String> map) {

		// A null map leaves the previous texts in place.
		if (null != map) {
			// 电影名字
			mViedoName.setText(map.get("name"));

			// 语言
			String track = "";

			// 字幕
			String sub = "";
			// 中文
			if ("zh".equalsIgnoreCase(map.get("track"))) {

				// Any track value other than "zh", including a missing one, falls to the English
				// audio label below.
				track = this.getResources().getString(R.string.zhyin);
			}// 英文
			else {

				track = this.getResources().getString(R.string.enyin);
			}

			// A subtitle counts as present when non-null and non-empty. With both present the
			// label follows the device language, with one present that one is shown, and with none
			// the no-subtitle label is used.
			if ((null != map.get("caption") && !"".equals(map
					.get("caption")))
					|| (null != map.get("captionen") && !"".equals(map
							.get("captionen")))) {
				if ("zh".equalsIgnoreCase(lan)) {
					if (null != map.get("caption")
							&& !"".equals(map.get("caption"))) {
						sub = this.getResources().getString(R.string.zhsub);
					} else {
						sub = this.getResources().getString(R.string.ensub);
					}
				} else {
					if (null != map.get("captionen")
							&& !"".equals(map.get("captionen"))) {
						sub = this.getResources().getString(R.string.ensub);
					} else {
						sub = this.getResources().getString(R.string.zhsub);
					}
				}

			} else {
				sub = this.getResources().getString(R.string.nosub);
			}

			// This throws if timeall is missing or not a whole number, and the rating parses below
			// throw likewise, so callers must supply all three keys.
			String timeAll = TimeString
					.getTimeBySecond(Long.valueOf(map.get("timeall")));

			mVideolasttime.setText(timeAll + " " + track + "/" + sub);
			// 评分
			mRating.SetValue(Float.valueOf(map.get("moviegrade")));
			// 3D评分
			mRating3d.SetValue(Float.valueOf(map.get("moviecuble")));

		}

	}

	/*
	 * 功能：Init 表达式：Init() 参数：无 返回值：无
	 */
	private void Init() {
		Resources res = getResources();
		this.setOrientation(LinearLayout.VERTICAL);

		// 设置背景
		this.setBackgroundResource(R.drawable.video_msg_bg);
		// The box expects a RelativeLayout parent; SetSize and SetbottomMargin modify this same
		// object and reapply it.
		mParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The box keeps a default bottom margin of 100 px until SetbottomMargin changes it.
		mParams.bottomMargin = 100;
		this.setLayoutParams(mParams);

		mViedoName = new TextView(this.getContext());
		mVideolasttime = new TextView(this.getContext());

		mViedoNameparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mViedoNameparams.topMargin = 5;
		mViedoNameparams.leftMargin = 5;

		mViedoName.setLayoutParams(mViedoNameparams);
		mViedoName.setSingleLine(true);
		mViedoName.setTextSize(18);
		mViedoName.setText("");
		mViedoName.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		mVideolasttimeparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the info line any spare height in the vertical box.
		mVideolasttimeparams.weight = 1.0f;
		mVideolasttimeparams.leftMargin = 5;

		mVideolasttime.setSingleLine(true);
		mVideolasttime.setTextSize(12);
		mVideolasttime.setText("");
		mVideolasttime.setLayoutParams(mVideolasttimeparams);
		mVideolasttime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		this.addView(mViedoName);
		this.addView(mVideolasttime);

		// bottom holds both ratings, and SetSize measures it to set the box's minimum width.
		bottom = new LinearLayout(this.getContext());

		this.addView(bottom);

		mRating = new RatingBox(this.getContext(),
				res.getString(R.string.ratingtext), 2 * 5);
		mRatingparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mRatingparams.leftMargin = 5;
		mRating.setLayoutParams(mRatingparams);
		bottom.addView(mRating);

		mRating3d = new RatingBox(this.getContext(),
				res.getString(R.string.cubletext), 5);
		mRating3dparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mRating3dparams.leftMargin = 5;
		mRating3d.setLayoutParams(mRating3dparams);
		bottom.addView(mRating3d);

	}
}
