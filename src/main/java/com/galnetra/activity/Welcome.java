package com.galnetra.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galnetra.player.R;

/**
 * The opening animation: layout welcome is laid over the activity's content and plays raw
 * welcome2d (data source "android.resource://<package>/<R.raw.welcome2d>"). When it ends, or
 * cannot play, the layout is removed and the listener is told once, on the UI thread.
 */
public class Welcome {
	private View view;
	private MediaPlayer player = new MediaPlayer();
	private Handler handler = new Handler();
	private OnWelcomeCompletionListener listener;
	private boolean over = false;

	public Welcome(Activity activity) {
		view = activity.getLayoutInflater().inflate(R.layout.welcome, null);
		activity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((SurfaceView) view.findViewById(R.id.surface_welcome)).getHolder().addCallback(
				new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						if (!over)
							player.setDisplay(holder);
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
					}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
					}
				});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Welcome.this.onCompletion();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Welcome.this.onCompletion();
				return true;
			}
		});
		try {
			player.setDataSource(activity, Uri.parse("android.resource://"
					+ activity.getPackageName() + "/" + R.raw.welcome2d));
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Posted, so the caller has set its listener first.
			handler.post(new Runnable() {
				@Override
				public void run() {
					onCompletion();
				}
			});
		}
	}

	public void setOnCompletionListener(OnWelcomeCompletionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends the animation: releases the player, removes the layout and tells the listener, once.
	 */
	public void onCompletion() {
		if (over)
			return;
		over = true;
		player.release();
		((ViewGroup) view.getParent()).removeView(view);
		if (listener != null)
			listener.onCompletion();
	}

	public interface OnWelcomeCompletionListener {
		void onCompletion();
	}
}
