/*
 * Asks for a star rating in a dialog and posts it on a background thread. The thread reaches the
 * UI only by sending message codes to the handler, which shows and dismisses the progress dialog
 * and toasts success or failure. Each grade call sends SHOWPD, then FINISH, then the result, in
 * that order on one Looper, so pd is assigned before it is dismissed.
 */
package com.galnetra.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.galnetra.activity.LoginAct;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.SendMsg;

import java.util.HashMap;

/**
 * The "rate this video" dialog: five stars in half steps, sent as grade 1-10 (the scale of
 * moviegrade) to WEB_BACK_GRADE with the video's mid and mark and the user name.
 */
public class MovieGrade {
	private Activity activity;
	/**
	 * Set by GET_SCORE_SHOWPD and dismissed by GET_SCORE_FINISH; each rating replaces it.
	 */
	private ProgressDialog pd;
	private Handler handler;

	/**
	 * Must be built on the UI thread: the handler binds to the calling thread's Looper.
	 */
	public MovieGrade(Activity activity) {
		this.activity = activity;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case IDatas.Messages.GET_SCORE_SHOWPD:
					pd = ProgressDialog.show(MovieGrade.this.activity, null,
							MovieGrade.this.activity.getString(R.string.getscoring));
					break;
				case IDatas.Messages.GET_SCORE_FINISH:
					pd.dismiss();
					break;
				case IDatas.Messages.PINGFENS:
					Toast.makeText(MovieGrade.this.activity, R.string.pingfens, Toast.LENGTH_SHORT).show();
					break;
				case IDatas.Messages.PINGFENF:
					Toast.makeText(MovieGrade.this.activity, R.string.pingfenf, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	public void grade(final String mid, final String mark) {
		final RatingBar bar = new RatingBar(activity);
		bar.setNumStars(5);
		// Half steps keep the rating a multiple of 0.5, so doubling it below always gives a whole
		// number.
		bar.setStepSize(0.5f);
		// Wrapped so the bar keeps its own width and shows exactly five stars.
		LinearLayout box = new LinearLayout(activity);
		box.setGravity(Gravity.CENTER);
		box.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(activity).setTitle(R.string.ratingnow).setView(box)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 3.5 stars give grade 7; five full stars give 10.
						final int grade = (int) (bar.getRating() * 2);
						// Zero stars is rejected before any request, and the dialog still closes.
						if (grade == 0) {
							Toast.makeText(activity, R.string.scorenotfull, Toast.LENGTH_SHORT).show();
							return;
						}
						new Thread() {
							public void run() {
								handler.sendEmptyMessage(IDatas.Messages.GET_SCORE_SHOWPD);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("mid", mid);
								map.put("mark", mark);
								map.put("grade", String.valueOf(grade));
								// Without a login, an empty user name is sent instead of null.
								map.put("username", LoginAct.getUsername() == null ? "" : LoginAct.getUsername());
								boolean ok = new SendMsg().dopost(IDatas.WebService.WEB_BACK_GRADE, map);
								// FINISH goes before the outcome, so the progress dialog is gone
								// before the toast appears.
								handler.sendEmptyMessage(IDatas.Messages.GET_SCORE_FINISH);
								handler.sendEmptyMessage(ok ? IDatas.Messages.PINGFENS : IDatas.Messages.PINGFENF);
							}
						}.start();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
