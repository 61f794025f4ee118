/*
 * Fills and drives the top part of a video detail screen, for either a server video described by a
 * HashMap or a YouTube VideoEntry. Each constructor records the source and its id, then calls
 * init(), which binds views and click handlers, builds the two rating boxes, sets the favourite
 * icon and creates the Handler. It then starts a worker thread that fetches the data and posts
 * messages to that Handler. The messages arrive in this order: show progress, UPDATEUI (text
 * fields), dismiss progress, then success or failure. Clicks later start playback, downloads,
 * favourite changes, rating, comments or an external web page.
 */
package com.galnetra.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gdata.data.youtube.VideoEntry;
import com.galnetra.activity.LoginAct;
import com.galnetra.activity.Main;
import com.galnetra.activity.Stereoscopic;
import com.galnetra.business.VideoEntryUtil;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.tools.AlertBuilder;
import com.galnetra.tools.BitmapCache;
import com.galnetra.tools.GetJson;
import com.galnetra.tools.NetUtils;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.SdcardHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 只读列表页面顶部公共部分实现
 * 
 */
public class ContentPage {
	private ProgressDialog pd;// 进度框
	/**
	 * Message codes for the Handler built in init(). All seven values differ, so one switch in
	 * handleMessage dispatches them.
	 */
	private static final int NETDATASUCCESS = 1;// 获取数据成功标识
	private static final int NETDATAFAILURE = 2;// 获取数据失败标识
	private static final int UPDATEUI = 3;// 更新ui
	private static final int VIDEOSTORE = 4;// 是否已收藏视频
	private static final int SHOWPD = -1;// 进度框显示标识
	private static final int DISMPD = -2;// 进度框消失标识
	/**
	 * Posted by the bitmap cache callback once it has stored the loaded cover in bmp.
	 */
	private static final int UpdateBitmap = 200;// 更新封面图片

	private RelativeLayout layout_content;// 控件所在layout
	private ImageView iv_details;// 视频封面控件
	private TextView tv_detailsdirector;// 导演控件
	private TextView tv_detailsplayactor;// 主演控件
	private TextView tv_detailssynopsis;// 简介控件
	private TextView tv_detailsvideoarea;// 地区控件
	private TextView tv_detailsvideokind;// 分类控件
	private TextView tv_detailsvideoyear;// 年份控件
	private TextView tv_detailsvideotimes;// 播放次数控件
	private TextView tv_detailsmore;// 更多控件
	private Button btn_content_comment;// 评论按钮

	private RelativeLayout iv_detalsplaybtn;// 播放控件
	private RelativeLayout iv_detalsplaybtn_high;// 播放高清按钮控件
	private RelativeLayout iv_detalsplaybtn_low;// 播放流畅按钮控件
	private RelativeLayout iv_detalsplaybtn_download;// 下载按钮
	private FrameLayout iv_detalsplaybtn_collect;// 收藏容器
	private ImageView iv_detalsplaybtn_collect_icon;// 收藏图标

	/**
	 * Both boxes are built once in init() and re-added to layout_detail_rating_box by each
	 * setScore() call.
	 */
	private RatingBox mRating;// 平面评分类对象
	private RatingBox mRating3d;// 立体评分类对象
	private RelativeLayout.LayoutParams mRatingparams;// 平面评分类布局参数
	private RelativeLayout.LayoutParams mRating3dparams;// 立体评分类布局参数
	private RelativeLayout layout_detail_rating_box;// 放置评分控件的容器

	private BannerControll banner;
	/**
	 * Created in init() without a Looper argument, so it runs on the thread that calls the
	 * constructor. Every UI change made from the worker threads goes through it.
	 */
	private Handler handler;
	private SimpleListener simpleListener = new SimpleListener();
	/**
	 * Default id, replaced by the "id" (or "mid") value of info, or by the YouTube video id. It is
	 * sent to the server, the rating dialog, the comment screen and the web details URL.
	 */
	private String mid = "103";// 视频id
	private String mark = "video";// 视频类别
	private Activity activity;
	private GetJson getjson = new GetJson();
	private MovieGrade movieGrade;

	/**
	 * Null until the fetch thread finishes, then true or false. The thread unboxes it, and
	 * initTop() reads it on the UI thread.
	 */
	public volatile Boolean isGetNetData = null;// 判断是否成功获取服务器数据
	private BitmapCache.IBitmapCacheCallback cb;
	/**
	 * At most one of info and entry is set. Which one is non-null picks server or YouTube
	 * behaviour in nearly every method below.
	 */
	private HashMap<String, String> info = null;
	private VideoEntry entry = null;
	/**
	 * Written by the cache callback and read by the UpdateBitmap case, so the UI shows the most
	 * recently stored image.
	 */
	private Bitmap bmp = null;
	/**
	 * Set when the user cancels the progress dialog. A fetch that then succeeds posts no success
	 * message and does not call the listener.
	 */
	private boolean isHandClose = false;// 判断界面为是否关闭了还是正常获取完数据
	private OnCompletionListener mListener;
	
	/**
	 * onCompletion is called on the worker thread right after NETDATASUCCESS is queued, not on the
	 * UI thread, and only when the fetch succeeded and the dialog was not cancelled.
	 */
	public interface OnCompletionListener {
		/** when get or load data completed, do something */
		public void onCompletion();
	}
	
	/**
	 * Server-video page with the default mark "video".
	 */
	public ContentPage(final Activity activity, HashMap<String, String> info, OnCompletionListener listener) {
		this(activity, "video", info, listener);
	}

	/**
	 * init() must run before the thread starts, because the thread posts to the handler that
	 * init() creates. The entry is stored before init() so that init() can look up the favourite
	 * state by its media URL.
	 */
	public ContentPage(final Activity activity, String mark, VideoEntry entry, OnCompletionListener listener) {
		if(entry != null) {
			this.entry = entry;
			mid = VideoEntryUtil.getVideoID(entry);
			PrintUtils.print("================="+mid);
		}		
		
		mListener = listener;
		this.activity = activity;
		this.mark = mark;
		init();
					
		new Thread(new Runnable() {				
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOWPD);				
				isGetNetData = getYoutubeContentData();// 获取网络数据
				handler.sendEmptyMessage(DISMPD);
				// On a cancelled dialog, a successful result is turned to false, so a later
				// initTop() would show the no-data title.
				if (isGetNetData) {					
					if (isHandClose) {
						isGetNetData = false;
					} else {
						handler.sendEmptyMessage(NETDATASUCCESS);
						
						if(mListener != null) {
							mListener.onCompletion();
						}
					}
				} else {
					handler.sendEmptyMessage(NETDATAFAILURE);
				}
			}
		}).start();		
	}
	
	/**
	 * YouTube page with the mark "youtube".
	 */
	public ContentPage(Activity activity, VideoEntry entry, OnCompletionListener listener) {
		this(activity, "youtube", entry, listener);		
	}
	
	/**
	 * The info map, if given, must be stored before init(), which reads its "address" value to
	 * find the favourite state.
	 */
	public ContentPage(final Activity activity, String mark,
			HashMap<String, String> info, OnCompletionListener listener) {
		if (info != null) {
			this.info = info;
			mid = info.get("id");
			PrintUtils.print("=================" + mid);
			// Falls back to the "mid" key when the map has no "id". Both may be absent, leaving
			// mid null.
			if (mid == null) {
				mid = info.get("mid");
			}
		}
		
		mListener = listener;
		this.activity = activity;
		this.mark = mark;
		init();

		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOWPD);
				isGetNetData = getContentData();// 获取网络数据
				handler.sendEmptyMessage(DISMPD);
				if (isGetNetData) {
					if (isHandClose) {
						isGetNetData = false;
					} else {
						handler.sendEmptyMessage(NETDATASUCCESS);		
						if(mListener != null) {
							mListener.onCompletion();
						}
					}
				} else {
					handler.sendEmptyMessage(NETDATAFAILURE);
				}
			}
		}).start();
	}

	/**
	 * Runs in both constructors before the fetch thread starts. The order here matters only in
	 * that handler must exist before that thread posts to it.
	 */
	private void init() {
		movieGrade = new MovieGrade(activity);
		layout_content = (RelativeLayout) activity
				.findViewById(R.id.layout_content);
		iv_detalsplaybtn = (RelativeLayout) activity
				.findViewById(R.id.iv_detalsplaybtn);
		iv_detalsplaybtn_high = (RelativeLayout) activity
				.findViewById(R.id.iv_detalsplaybtn_high);
		iv_detalsplaybtn_low = (RelativeLayout) activity
				.findViewById(R.id.iv_detalsplaybtn_low);
		iv_detalsplaybtn_download = (RelativeLayout) activity
				.findViewById(R.id.iv_detalsplaybtn_download);
		iv_detalsplaybtn_collect = (FrameLayout) activity
				.findViewById(R.id.iv_detalsplaybtn_collect);
		iv_detalsplaybtn_collect_icon = (ImageView) activity
				.findViewById(R.id.tiv_detalsplaybtn_store);
		iv_details = (ImageView) activity.findViewById(R.id.iv_details);
		// Fixes the cover to one fifth of the screen width and keeps its aspect ratio. Example: a
		// 1080 px wide display gives width 216, and a 200x300 view becomes
		// 216x(300*216/200)=216x324.
		iv_details.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Layout passes before the view has a width are skipped, which also avoids
						// dividing by zero. The listener removes itself after the first real
						// resize, so the resize happens once.
						if (iv_details.getWidth() != 0) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_details
									.getLayoutParams();
							int width = activity.getWindowManager()
									.getDefaultDisplay().getWidth() / 5;
							int height = iv_details.getHeight() * width
									/ iv_details.getWidth();
							lp.width = width;
							lp.height = height;
							iv_details.setLayoutParams(lp);
							iv_details.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});
		tv_detailsvideoyear = (TextView) activity
				.findViewById(R.id.tv_detailsvideoyear);
		tv_detailsvideoarea = (TextView) activity
				.findViewById(R.id.tv_detailsvideoarea);
		tv_detailsvideokind = (TextView) activity
				.findViewById(R.id.tv_detailsvideokind);
		tv_detailsvideotimes = (TextView) activity
				.findViewById(R.id.tv_detailsvideotimes);
		tv_detailsdirector = (TextView) activity
				.findViewById(R.id.tv_detailsdirector);
		tv_detailsplayactor = (TextView) activity
				.findViewById(R.id.tv_detailsplayactor);
		tv_detailssynopsis = (TextView) activity
				.findViewById(R.id.tv_detailssynopsis);
		tv_detailsmore = (TextView) activity.findViewById(R.id.tv_moredetails);
		layout_detail_rating_box = (RelativeLayout) activity
				.findViewById(R.id.layout_detail_rating_box);
		btn_content_comment = (Button) activity
				.findViewById(R.id.btn_content_comment);

		iv_detalsplaybtn.setOnClickListener(simpleListener);
		iv_detalsplaybtn_high.setOnClickListener(simpleListener);
		iv_detalsplaybtn_low.setOnClickListener(simpleListener);
		iv_detalsplaybtn_download.setOnClickListener(simpleListener);
		iv_detalsplaybtn_collect.setOnClickListener(simpleListener);
		layout_detail_rating_box.setOnClickListener(simpleListener);
		btn_content_comment.setOnClickListener(simpleListener);
		tv_detailssynopsis.setOnClickListener(simpleListener);
		tv_detailsmore.setOnClickListener(simpleListener);

		// 初始化评分显示控件
		mRating = new RatingBox(activity.getApplicationContext(),
				activity.getString(R.string.ratingnow), 10);
		// The flat and 3D boxes differ in label and third argument. One is pinned to the top of
		// the container and the other to the bottom.
		mRatingparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRatingparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRating.setLayoutParams(mRatingparams);
		mRating.setGravity(Gravity.BOTTOM);

		mRating3d = new RatingBox(activity.getApplicationContext(),
				activity.getString(R.string.cubenow), 5);
		mRating3dparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRating3dparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRating3d.setLayoutParams(mRating3dparams);
		mRating3d.setGravity(Gravity.BOTTOM);

		iv_details.setBackgroundResource(R.drawable.movie_icon);
		cb = new thisCallback();

		String path = "";
		if (info != null) {
			path = info.get("address").split("\\|")[0];

			if (!path.startsWith("http://") && !path.startsWith("youtube://")) {
				path = IDatas.WebService.DUMMY_VIDEO_PATH + path;
			}
		} else if (entry != null) {
			path = VideoEntryUtil.getMediaURL(entry);
		}

		// The icon's tag holds the favourite state as the string "true" or "false". The collect
		// click reads it to choose between removing and adding.
		if (HistoryTool.findItem(path, false) != null) {
			iv_detalsplaybtn_collect_icon.setTag("true");
			iv_detalsplaybtn_collect_icon.setBackgroundResource(R.drawable.fav);
		} else {
			iv_detalsplaybtn_collect_icon.setTag("false");
			iv_detalsplaybtn_collect_icon
					.setBackgroundResource(R.drawable.un_fav);
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOWPD:
					// A new dialog is built for each SHOWPD. Cancelling it only marks isHandClose;
					// the worker thread is not stopped.
					pd = new ProgressDialog(ContentPage.this.activity);
					pd.setTitle(R.string.title);
					pd.setMessage(ContentPage.this.activity.getResources()
							.getString(R.string.getingNetData));
					pd.show();
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isHandClose = true;
							if (pd != null) {
								pd.dismiss();
							}
						}
					});
					break;
				case DISMPD:
					if (pd != null) {
						pd.dismiss();
					}
					break;
				// By now UPDATEUI has already been handled, because it was queued earlier on the
				// same Handler, so the fields are filled before the layout becomes visible.
				case NETDATASUCCESS:
					layout_content.setVisibility(View.VISIBLE);
					// 设置高清等的可见性
					setColorForGZD(getjson.getStr(0, "address"));
					// 设置评分和3D评分
					setScore();
					// 初始化导航栏控件
					initTop();
					break;
				// An empty address greys all three quality buttons. The alert text depends on
				// whether the network is available at the moment.
				case NETDATAFAILURE:
					setColorForGZD("");
					int showResid = NetUtils
							.isNetworkAvailable(ContentPage.this.activity) ? R.string.nodatainser
							: R.string.networkUnavailable;
					AlertBuilder.alert(ContentPage.this.activity, showResid);
					break;
				// Queued from inside the fetch methods, before DISMPD, on the worker thread.
				case UPDATEUI:
					if (entry != null) {
						updateUiByYoutube();
					} else {
						updateUi();
					}
					break;
				case VIDEOSTORE:
					String message = (String) msg.obj;
					// arg1 1 shows the favourite icon and 2 shows the non-favourite one; the toast
					// text is shown either way.
					switch (msg.arg1) {
					case 1:
						iv_detalsplaybtn_collect_icon
								.setBackgroundResource(R.drawable.fav);
						iv_detalsplaybtn_collect_icon.setTag("true");
						break;
					case 2:
						iv_detalsplaybtn_collect_icon
								.setBackgroundResource(R.drawable.un_fav);
						iv_detalsplaybtn_collect_icon.setTag("false");
						break;
					}

					Toast.makeText(ContentPage.this.activity, message,
							Toast.LENGTH_SHORT).show();
					break;
				// Wraps the stored bitmap as the cover's background, replacing the placeholder
				// movie_icon set in init().
				case UpdateBitmap:
					PrintUtils.print("======" + String.valueOf(bmp));
					BitmapDrawable bd = new BitmapDrawable(
							ContentPage.this.activity.getResources(), bmp);
					iv_details.setBackgroundDrawable(bd);
				}

			}
		};

	}

	/**
	 * Called only on NETDATASUCCESS. It rebuilds the banner from scratch, so repeated calls do not
	 * stack items.
	 */
	private void initTop() {
		banner = (BannerControll) activity
				.findViewById(R.id.banner_controll_content);
		banner.setIcon(R.drawable.dockbar_ico_top);
		banner.setTextSize(18.0f);
		banner.clean();
		banner.addIcon();
		if (isGetNetData) {
			if (entry != null) {
				banner.addItem(VideoEntryUtil.getTitle(entry));
			} else {
				banner.addItem(getjson.getStr(0, "name"));
			}
		} else {
			banner.addItem(activity.getString(R.string.nodata));
		}
		banner.addEndl();
	}

	/**
	 * Server page: one request for mode "info" with mid and mark. Its result sits in getjson, and
	 * later code reads item 0 from it.
	 */
	private Boolean getContentData() {
		String serverpath = IDatas.WebService.API_ROOT_PATH + "mod=info&mid="
				+ mid + "&mark=" + mark;
		PrintUtils.print("------------------" + serverpath);

		if (getjson.getNetData(serverpath)) {
			PrintUtils.print("详细信息页面获取到的数据：" + info);
			// The cover is loaded only when the caller supplied info, because the picture name
			// comes from its "picaddr" value.
			if (info != null) {
				String url = IDatas.WebService.PIC_PATH + info.get("picaddr");
				BitmapCache.bitmapCache.loadBitmap(url, cb);
			}
			// Queued before the method returns true, so UPDATEUI always precedes DISMPD and
			// NETDATASUCCESS.
			handler.sendEmptyMessage(UPDATEUI);
			return true;
		}

		PrintUtils.print("获取数据失败");
		return false;
	}

	/**
	 * No request is needed here: the entry already holds the metadata, so only the thumbnail is
	 * loaded.
	 */
	private boolean getYoutubeContentData() {
		if (entry != null) {
			BitmapCache.bitmapCache.loadBitmap(
					VideoEntryUtil.getThumbnailURL(entry), cb);
			handler.sendEmptyMessage(UPDATEUI);
			return true;
		}

		return false;
	}

	/**
	 * 更新UI显示
	 */
	public void updateUi() {
		// Text comes from item 0 of the server result. Play count and year come from the caller's
		// info map instead.
		if (getjson != null) {
			tv_detailsdirector.setText(activity.getString(R.string.director)
					+ getjson.getStr(0, "director"));
			tv_detailsplayactor.setText(activity.getString(R.string.playactor)
					+ getjson.getStr(0, "playactor"));
			tv_detailssynopsis.setText(activity.getString(R.string.synopsis)
					+ getjson.getStr(0, "synopsis"));
			tv_detailsvideoarea.setText(activity.getString(R.string.area)
					+ getjson.getStr(0, "area"));
			tv_detailsvideokind.setText(activity.getString(R.string.kind)
					+ getjson.getStr(0, "kind"));
		}

		if (info != null) {
			tv_detailsvideotimes.setText(activity
					.getString(R.string.playtimes) + info.get("playtimes"));
			tv_detailsvideoyear.setText(activity.getString(R.string.year)
					+ info.get("year"));
		} else {
			tv_detailsvideotimes.setText(activity
					.getString(R.string.playtimes) + "playtimes");
			tv_detailsvideoyear.setText(activity.getString(R.string.year)
					+ "year");
		}
	}

	/**
	 * Clears the fields a YouTube entry does not supply, namely director, actors and area, and
	 * fills the rest from the entry.
	 */
	public void updateUiByYoutube() {
		if (entry != null) {
			tv_detailsdirector.setText("");
			tv_detailsplayactor.setText("");
			tv_detailssynopsis.setText(activity.getString(R.string.synopsis)
					+ VideoEntryUtil.getDescription(entry));
			tv_detailsvideoarea.setText("");
			tv_detailsvideokind.setText(activity.getString(R.string.kind)
					+ VideoEntryUtil.getCategory(entry));
			tv_detailsvideotimes.setText(activity
					.getString(R.string.playtimes)
					+ VideoEntryUtil.getViewCount(entry));
			tv_detailsvideoyear.setText(activity.getString(R.string.year)
					+ VideoEntryUtil.getPublished(entry));
		}
	}

	/**
	 * 评分
	 */
	public void setScore() {
		// Server ratings come from info, and they are used only when "moviecuble" is present.
		// Otherwise the YouTube rating, or 6.0, fills the flat box and 3.0 fills the 3D box.
		if (info != null && info.get("moviecuble") != null) {
			mRating3d.SetValue(Float.parseFloat(info.get("moviecuble")));
			mRating.SetValue(Float.parseFloat(info.get("moviegrade")));
		} else {
			if (entry != null) {
				try {
					float r = Float.parseFloat(VideoEntryUtil.getRating(entry));
					// Drops digits past two decimals, so 4.567 becomes about 4.56 within float
					// precision. A missing or unparsable rating falls to 6.0.
					mRating.SetValue(r - r % 0.01f);
				} catch (Exception e) {
					mRating.SetValue(6.0f);
				}
			} else {
				mRating.SetValue(6.0f);
			}

			mRating3d.SetValue(3.0f);
		}

		// Clearing the container first keeps repeated calls from adding the boxes twice.
		layout_detail_rating_box.removeAllViews();
		layout_detail_rating_box.addView(mRating);
		layout_detail_rating_box.addView(mRating3d);
	}

	/**
	 * Values other than the three View constants are ignored.
	 */
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			layout_content.setVisibility(View.VISIBLE);
		} else if (visibility == View.GONE) {
			layout_content.setVisibility(View.GONE);
		} else if (visibility == View.INVISIBLE) {
			layout_content.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reports GONE when the layout was never found.
	 */
	public int getVisibility() {
		if (layout_content != null) {
			return layout_content.getVisibility();
		} else {
			return View.GONE;
		}
	}

	/**
	 * Array index 0 is high quality, 1 is normal and 2 is low. This matches the which argument
	 * that the click handler passes to play() and playYoutube().
	 */
	@SuppressWarnings("deprecation")
	private void setColorForGZD(String url) {
		try {
			TextView tv_definition_high = null;
			TextView tv_definition_normal = null;
			TextView tv_definition_low = null;

			tv_definition_high = (TextView) activity
					.findViewById(R.id.tv_definition_high);
			tv_definition_normal = (TextView) activity
					.findViewById(R.id.tv_definition_normal);
			tv_definition_low = (TextView) activity
					.findViewById(R.id.tv_definition_low);

			TextView[] tv_definition = new TextView[] { tv_definition_high,
					tv_definition_normal, tv_definition_low };
			RelativeLayout[] tv_play = new RelativeLayout[] {
					iv_detalsplaybtn_high, iv_detalsplaybtn, iv_detalsplaybtn_low };

			// For a YouTube entry the url is not used: only the high-quality button is enabled,
			// and the other two are greyed.
			if (entry != null) {
				for (int i = 0; i < 3; i++) {
					if (i == 0) {
						tv_definition[i].setTextColor(Color.argb(255, 255, 255,
								255));
						tv_play[i].setClickable(true);
					} else {
						tv_definition[i].setTextColor(Color.argb(255, 110, 110,
								110));
						tv_play[i].setClickable(false);
					}
				}

				return;
			}

			// String.split drops trailing empty segments, so "a||" gives one element.
			String[] list = url.split("\\|");

			for (int i = 0; i < 3; i++) {
				// A missing or empty segment or the literal "NULL" greys the button and makes it
				// unclickable.
				if (i >= list.length || "".equals(list[i]) || "NULL".equals(list[i])
						|| list[i] == null) {
					tv_definition[i].setTextColor(Color.argb(255, 110, 110, 110));
					tv_play[i].setClickable(false);
				} else {
					tv_definition[i].setTextColor(Color
							.argb(255, 255, 255, 255));
					tv_play[i].setClickable(true);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The single click handler for every control that init() binds. It picks the YouTube path or
	 * the server path from whether entry is set.
	 */
	class SimpleListener implements View.OnClickListener {
		/*
		 * 按钮点击监听器
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_detalsplaybtn_high:
				// 点击播放
				PrintUtils.print("点击高清");
				if (entry != null) {
					playYoutube(0);// 播放高清视频
				} else {
					play(0);// 播放高清视频
				}
				break;
			case R.id.iv_detalsplaybtn:
				PrintUtils.print("点击标清");
				if (entry != null) {
					playYoutube(1);
				} else {
					play(1);
				}
				break;
			case R.id.iv_detalsplaybtn_low:
				PrintUtils.print("点击流畅");
				if (entry != null) {
					playYoutube(2);
				} else {
					play(2);
				}
				break;
			// The login state is passed on, so the download starts either way, and a not-logged-in
			// user also gets a tip.
			case R.id.iv_detalsplaybtn_download:
				PrintUtils.print("点击下载");

				if (entry != null) {
					showDownload(entry, LoginAct.isLogin());
				} else {
					showDownload(info, LoginAct.isLogin());
				}

				break;
			case R.id.iv_detalsplaybtn_collect:
				PrintUtils.print("点击收藏");
				// The favourite change runs on a new thread. The icon and toast are updated later
				// through VIDEOSTORE on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if ("true".equals(iv_detalsplaybtn_collect_icon
								.getTag())) {
							// 从收藏中删除
							String path = "";
							if (info != null) {
								path = info.get("address").split("\\|")[0];
								if (!path.startsWith("http://")
										&& !path.startsWith("youtube://")) {
									path = IDatas.WebService.DUMMY_VIDEO_PATH
											+ path;
								}
							} else if (entry != null) {
								path = VideoEntryUtil.getMediaURL(entry);
							}

							// With an empty key nothing is sent, so the icon and tag stay
							// unchanged.
							if (!path.equals("")) {
								String message = null;
								Message msg = handler
										.obtainMessage(VIDEOSTORE);

								// The first argument false is used on all favourite calls, and
								// true on the play-history calls in play() and playYoutube().
								if (HistoryTool.delItem(path, false)) {
									msg.arg1 = 2;
									message = ContentPage.this.activity
											.getString(R.string.videoUnStoreSuccess);
								} else {
									msg.arg1 = 1;
									message = ContentPage.this.activity
											.getString(R.string.videoUnStoreFailure);
								}

								msg.obj = message;
								handler.sendMessage(msg);
							}

						} else {
							// 添加收藏
							Message msg = null;
							String message = null;
							// With neither info nor entry, msg stays null and nothing is posted.
							if (info != null) {
								// 将视频地址添加到本地收藏中
								String path = info.get("address").split("\\|")[0];
								if (!path.startsWith("http://")
										&& !path.startsWith("youtube://")) {
									path = IDatas.WebService.DUMMY_VIDEO_PATH
											+ path;
								}

								msg = handler.obtainMessage(VIDEOSTORE);

								if (HistoryTool.addItem(false,
										info.get("name"), info.get("size"), " ",
										info.get("timeall"), path, info.get("caption"),
										info.get("captionen"), Calendar
												.getInstance().getTime()
												.toLocaleString(), "net", mark,
										info.get("id"))) {
									msg.arg1 = 1;
									message = ContentPage.this.activity
											.getString(R.string.videoStoreSuccess);
								} else {
									msg.arg1 = 2;
									message = ContentPage.this.activity
											.getString(R.string.videoStoreFailure);
								}
							} else if (entry != null) {
								String path = VideoEntryUtil.getMediaURL(entry);

								msg = handler.obtainMessage(VIDEOSTORE);
								msg.arg1 = 1;

								if (HistoryTool.addItem(false,
										VideoEntryUtil.getTitle(entry), "",
										"", VideoEntryUtil.getDuration(entry),
										path, "", "", Calendar.getInstance()
												.getTime().toLocaleString(),
										"net", VideoEntryUtil.getCategory(
												entry), VideoEntryUtil
												.getVideoID(entry))) {
									msg.arg1 = 1;
									message = ContentPage.this.activity
											.getString(R.string.videoStoreSuccess);
								} else {
									msg.arg1 = 2;
									message = ContentPage.this.activity
											.getString(R.string.videoStoreFailure);
								}
							}

							if (msg != null) {
								msg.obj = message;
								handler.sendMessage(msg);
							}
						}
					}
				}).start();
				break;
			// Opens the rating dialog for this video's id and mark.
			case R.id.layout_detail_rating_box:
				PrintUtils.print("点击评分");
				// 弹出评分窗口
				movieGrade.grade(mid, mark);
				break;
			case R.id.tv_moredetails:
				PrintUtils.print("点击更多");
				// 跳转页面
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url;
				// Opens the YouTube web page for an entry, or WEB_DETAILS followed by mid for a
				// server video.
				if (entry != null) {
					content_url = Uri.parse(VideoEntryUtil.getWebPlayURL(entry));
				} else {
					content_url = Uri.parse(IDatas.WebService.WEB_DETAILS + mid);
				}

				intent.setData(content_url);
				activity.startActivity(intent);
				break;
			case R.id.btn_content_comment:
				PrintUtils.print("点击评论");
				// The comment screen receives [mid, mark] as its "object" extra. If the user is
				// not logged in, the same list is passed to LoginAct.login along with the target
				// class.
				ArrayList<String> list = new ArrayList<String>();
				list.add(mid);
				list.add(mark);

				if (LoginAct.isLogin()) {
					Intent com = new Intent();
					com.putExtra("object", list);
					com.setClass(activity, Stereoscopic.class);
					activity.startActivity(com);
				} else {
					LoginAct.login(activity, Stereoscopic.class, true, list);
				}
				break;
			}
		}
	}

	// 图片缓存回调类
	private class thisCallback implements BitmapCache.IBitmapCacheCallback {

		/**
		 * With info, the cover URL is always built from "picaddr". Otherwise the dummy, which is
		 * the thumbnail URL passed to loadBitmap, is used as is.
		 */
		@Override
		public synchronized String getURLByDummy(String dummy) {
			return info != null ? IDatas.WebService.PIC_PATH+info.get("picaddr") : dummy;
		}

		@Override
		public String getLocalPathnameByDummy(String dummy) {
			// The boolean given to GetTmpPicName is false for server covers and true for YouTube
			// thumbnails.
			return info != null ? SdcardHelper.GetTmpPicName(
					getURLByDummy(dummy), false) : SdcardHelper
					.GetTmpPicName(getURLByDummy(dummy), true);
		}

		@Override
		public int loadEvent(Bitmap bmp, String dummy, int id, int event) {
			PrintUtils.print("=====获取数据ing=====");
			// Event 20, or any event with bit 0x1000 set, stores the bitmap and asks the UI thread
			// to show it. All other events are ignored, and the method always returns 0.
			if (event == 20) {
				ContentPage.this.bmp = bmp;
				PrintUtils.print("=====获取到了数据=====");
				ContentPage.this.handler.sendEmptyMessage(UpdateBitmap);
			}

			if ((event & 0x1000) > 0) {
				ContentPage.this.bmp = bmp;
				PrintUtils.print("=====获取到了数据=====");
				ContentPage.this.handler.sendEmptyMessage(UpdateBitmap);
			}
			return 0;
		}

		@Override
		public Bitmap processBitmap(Bitmap bmp, int event) {
			// Keeps the bitmap without changing it, so bmp may be set before loadEvent runs.
			ContentPage.this.bmp = bmp;
			return bmp;
		}

	}

	/**
	 * 下载影片
	 */
	private void showDownload(HashMap<String, String> info, boolean islogined) {
		// DUMMY_VIDEO_PATH is swapped for VIDEO_PATH across the whole address. The first of the
		// three segments neither empty nor "NULL" (a missing definition) is then taken. Example:
		// "NULL|mid.mp4|low.mp4" gives "mid.mp4", which becomes VIDEO_PATH + "mid.mp4". If the
		// first two segments are empty, the address must have a third segment, or indexing throws.
		String addresses = info.get("address").replace(
				IDatas.WebService.DUMMY_VIDEO_PATH,
				IDatas.WebService.VIDEO_PATH);

		PrintUtils.print("Download URL = " + addresses);

		String address = "";
		// Each candidate is tested by splitting the whole string again, and the three checks run
		// in priority order.
		if (!"".equals(addresses.split("\\|")[0]) && !"NULL".equals(addresses.split("\\|")[0])) {
			address = addresses.split("\\|")[0];
		} else if (!"".equals(addresses.split("\\|")[1]) && !"NULL".equals(addresses.split("\\|")[1])) {
			address = addresses.split("\\|")[1];
		} else {
			if ("".equals(addresses.split("\\|")[2]) || "NULL".equals(addresses.split("\\|")[2])) {
				Toast.makeText(activity, R.string.downloaderror,
						Toast.LENGTH_LONG).show();
				return;
			} else {
				address = addresses.split("\\|")[2];
			}
		}

		// Relative names get VIDEO_PATH, unlike playback and favourites, which use
		// DUMMY_VIDEO_PATH.
		if (!address.startsWith("http://") && !address.startsWith("youtube://")) {
			address = IDatas.WebService.VIDEO_PATH + address;
		}

		((Main) activity).initDownload(address, info, islogined);

		// The cast needs the hosting activity to be a Main.
		if (!islogined) {
			Toast.makeText(activity, R.string.downloadlogintip,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The media URL is passed straight to Main.initYoutubeDownload, with the same login tip as the
	 * server version.
	 */
	private void showDownload(VideoEntry entry, boolean islogined) {
		String address = VideoEntryUtil.getMediaURL(entry);
		PrintUtils.print("Download URL = " + address);

		((Main) activity).initYoutubeDownload(address, entry, islogined);

		if (!islogined) {
			Toast.makeText(activity, R.string.downloadlogintip,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 播放影片
	 */
	private void play(int which) {
		// The address comes from the server result, not from info, so play() needs a successful
		// fetch first.
		String address = getjson.getStr(0, "address");
		// which selects the quality segment. Buttons for missing segments were made unclickable by
		// setColorForGZD.
		String path = address.split("\\|")[which];

		if (address.startsWith("youtube://")) {
			String[] youtube_tbl = {":22", ":83", ":18"};
			path = getjson.getStr(0, "address").split("\\|")[0] + youtube_tbl[which];
		} else if (!path.startsWith("http://")) {
			path = IDatas.WebService.DUMMY_VIDEO_PATH + path;
		}

		// The play is recorded in history only when a caller map exists, keyed by the same path
		// that is passed to the player.
		if (info != null) {
			HistoryTool.addItem(true, info.get("name"), info.get("size"), " ",
					info.get("timeall"), path, info.get("caption"),
					info.get("captionen"), Calendar.getInstance()
							.getTime().toLocaleString(), "net", mark, info.get("id"));
		}

		List<HashMap<String, String>> videoInfo = new ArrayList<HashMap<String, String>>();
		// Puts id, resolved path, full address and mark into the map returned by getItem(0), so
		// the player gets the server fields plus these keys.
		HashMap<String, String> hm = getjson.getItem(0);

		hm.put("id", mid);
		hm.put("path", path);
		hm.put("address", address);
		hm.put("kind", mark);

		videoInfo.add(hm);

		Intent intent = new Intent();
		// A one-element list starting at position 0. The which extra tells the player which
		// quality was chosen.
		intent.putExtra("videoInfo", (Serializable) videoInfo);
		intent.putExtra("position", 0);
		intent.putExtra("which", which);
		intent.putExtra("isFromNet", true);

		intent.setClass(activity, PlayAction.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Needs entry to be non-null and which to be 0, 1 or 2, or the table lookup throws.
	 */
	private void playYoutube(int which) {
		//youtube中which必须是0, 1, 2
		String path = VideoEntryUtil.getMediaURL(entry);

		//ic_high	: ":22"
		//ic_mid	: ":83"
		//ic_low	: ":18"
		String[] youtube_tbl = {":22", ":83", ":18"};
		// Example: which 1 appends ":83" to the media URL, and that exact string is also stored in
		// history.
		path = path + youtube_tbl[which];
		
		// Recorded in the play history (true as the first argument), as play() does.
		HistoryTool.addItem(true, VideoEntryUtil.getTitle(entry), "", "", 
				VideoEntryUtil.getDuration(entry), path, "", "", 
				Calendar.getInstance().getTime().toLocaleString(), "net", 
				VideoEntryUtil.getCategory(entry), VideoEntryUtil.getVideoID(entry));
		
		List<HashMap<String, String>> videoInfo = new ArrayList<HashMap<String, String>>();
		
		// Unlike play(), this map has no "address" key, and the intent has no "which" extra.
		HashMap<String, String> hm = new HashMap<String, String>();
		
		hm.put("id", mid);//videoID
		hm.put("path", path);
		hm.put("kind", mark);
		hm.put("name", VideoEntryUtil.getTitle(entry));
		hm.put("size", "");
		
		videoInfo.add(hm);
		
		Intent intent = new Intent();
		intent.putExtra("videoInfo", (Serializable) videoInfo);
		intent.putExtra("position", 0);
		intent.putExtra("isFromNet", true);

		intent.setClass(activity, PlayAction.class);
		activity.startActivity(intent);
	}
}
