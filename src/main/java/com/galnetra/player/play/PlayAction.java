/*
 * Plays local or network videos full screen with optional 3D output, SRT subtitles, swipe seeking,
 * a playlist and resume from history. getIntentData builds parallel name, path and caption lists.
 * The first surface creation posts FIRST_PLAY, and playPosition saves the old position, stops the
 * old player and calls InitFile, whose worker thread runs toPlay to build a C3dvplayer. Success
 * returns through the handler as toPlay_OK, play prepares the player, and onPrepared seeks and
 * starts. UIUpdateThread posts UPDATE_UI about every 100 ms so updateUI refreshes the screen, and
 * toPlay compares mMediaPlayer_3dv with its own player to detect that it was superseded.
 */
package com.galnetra.player.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetra.activity.LoginAct;
import com.galnetra.activity.Main;
import com.galnetra.config.IDatas;
import com.galnetra.player.C3dvplayer;
import com.galnetra.player.HttpServer.ServerManager;
import com.galnetra.player.R;
import com.galnetra.player.play.subtitles3d.BmpUtils;
import com.galnetra.player.play.subtitles3d.SubView;
import com.galnetra.tools.AlertBuilder;
import com.galnetra.tools.BitmapCache;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.GetJson;
import com.galnetra.tools.NetUtils;
import com.galnetra.tools.PlayRegulate;
import com.galnetra.tools.PlaySensor;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.TimeString;
import com.galnetra.tools.Value;
import com.galnetra.widget.DefinitionWindowList;
import com.galnetra.widget.HistoryTool;
import com.galnetra.widget.Loc_list;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that is also the touch listener for the surface layout. onTouch commits a pending swipe
 * seek on finger-up, then hands every event to a gesture detector built around a GestureListener
 * that is given this activity.
 */
public class PlayAction extends Activity implements View.OnTouchListener
{

	private ImageButton btn_lock, btn_switch, btn_pause_start, btn_big_play_button, btn_exit;
	public SeekBar seekBar_video, seekBar_voice;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private RelativeLayout layout_voice, layout_menus, layout_top, layout_surfaceview;
	private TextView tv_time; // 系统时间
	private TextView tv_videoName, tv_videodownload;
	private TextView tv_videoTimeNow, tv_videoTimeAll;
	private AlertDialog selectListDialog;
	private PopupWindow definitionWindow;
	private TextView tv_definition;
	private DefinitionWindowList definitionWindowList;
	private ArrayList<String[]> definitionLists;
	private ImageView iv_power; // 电量
	private boolean isPrepared = false;
	public TextView tv_brightness_percent;
	private ListView lv_player_list;
	private VideoListAdapter videoListAdapter;
	private View progressBar;
	private TextView bufferingTextView;
	private ProgressBar progressbar_list;
	private CheckBox checkBox;
	/**
	 * Definition index from the intent extra "which": 0, 1 and 2 pick the high, normal or low
	 * label in initComponent. Any other value, including the default -1, hides the label, and the
	 * definition popup is then never built.
	 */
	private int which;
	private RelativeLayout loadingView;
	private ProgressBar loading_proBar;
	private TextView loading_title;
	private RelativeLayout layout_videolist_closed, layout_videolist_inopened, layout_videolist_opened;
	// 线程更新ui.
	private UIUpdateThread mUIUpdateThreadObj;
	private Thread mUIUpdateThread;
	// 显示电量的常量
	private final static long CHARGING_UPDATE_OFFSET = 500L;
	/**
	 * Time of the last charging-animation frame. updateUI runs about every 100 ms but moves to the
	 * next frame only once more than CHARGING_UPDATE_OFFSET (500 ms) has passed, so each frame
	 * lasts about half a second.
	 */
	private long lastUpdateChargingTime;
	// handler的类型.
	private static final int UPDATE_UI = 983040;
	/**
	 * These handler codes share one switch with the IDatas.Messages codes, so their values must
	 * stay distinct from those.
	 */
	private static final int FIRST_PLAY = 983041;
	/**
	 * Tracks network buffering for the loading overlay and the speed label. InitFile starts it for
	 * network sources, infoListener marks buffering start and end, and updateUI polls its
	 * percentages; a buffering percent of -1 hides the spinner.
	 */
	private ThreadDownloadPercent downloadPercentThread = new ThreadDownloadPercent();

	private static final int ON_PREPARED = 983042;
	private static final int toPlay_OK = 983043;
	/**
	 * Path or URL now playing, set by InitFile. saveTimeNow uses it as the history key, and
	 * onPrepared reads the stored resume time back by it.
	 */
	private String videoPath = "";
	public boolean isFromNet;
	public boolean isLocked, isPlaying = true;
	/**
	 * 最大快进时长
	 */
	private static final int FORWARD_MAX = 600000;

	// 进入视频的位置.
	public int position = -1;
	/**
	 * Written by the init thread in toPlay and cleared on the main thread by the stop paths, hence
	 * volatile. Several methods copy it into a local first so it cannot turn null between the
	 * check and the calls.
	 */
	public volatile C3dvplayer mMediaPlayer_3dv;
	public boolean is3D = true;
	/**
	 * 2D/3D state remembered across a pause: 0 means nothing is saved, 1 means 3D and 2 means 2D.
	 * onPause writes it, and onPrepared applies it and then resets it to 0.
	 */
	private int saved3D = 0;
	public Handler handler;
	private boolean isSysSupport;
	/**
	 * Per-video maps from the "videoInfo" extra. It is null when the activity was opened on a file
	 * URI; names and paths then hold a single entry.
	 */
	private List<Map<String, String>> list;
	private ArrayList<String> names;
	/**
	 * Indexed like names and paths. Each entry is that video's caption URL, or an empty string
	 * when it has none.
	 */
	public ArrayList<String> captions_net;
	private ArrayList<String> paths;
	public ArrayList<String> sizes_net;
	public Subtitles subtitles;
	public ImageView show_volume;
	public View show_brightness, show_pro;
	public RatingBar show_rating;
	public AudioManager audioManager;
	public SeekBar seekBar_entry;
	private String kind;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private AlertDialog tipDialog;
	boolean result = true;
	boolean errorWindowShowing = false;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnErrorListener errorListener;
	public String videoTimeNow;
	private UiView uiview_3d;
	private SubView tv_srt_3d;
	public String srtName = "";
	/**
	 * Persisted 3D depth, stored as an offset from the depth bar's midpoint. With a bar maximum of
	 * 20, progress 13 is stored as 3, and a depth of -3 shows as progress 7.
	 */
	private Value<Integer> mS3DDepth = Value.newValue("setup_S3DDepth", 0);
	private String preSub = "";
	private Value<Float> setup_brightness = Value.newValue("setup_brightness", 0.8f);
	private Bitmap subtitlesBmp;
	/**
	 * When 0, loadSubtitle stops after checking for a local SRT file and never goes to the
	 * network.
	 */
	public Value<Integer> toLoad = Value.newValue("toLoad", 1);
	private Value<Integer> setup_sysPlayPri = Value.newValue("setup_sysPlayPri", IDatas.SysPlayPri.TRUE);
	private Value<Integer> setup_textsize = Value.newValue("setup_textsize", IDatas.Text.NORMAL);
	private Value<Integer> setup_outin = Value.newValue("setup_outin", 4);
	private Value<Integer> setup_captionDelay = Value.newValue("setup_captionDelay", 0);
	private Value<String> setup_font = Value.newValue("setup_font", "DroidSansFallback.ttf");
	private Value<String> setup_hishint = Value.newValue("setup_hishint", "yes");
	private Value<String> subtitiles_hint = Value.newValue("subtitiles_hint", "yes");
	private Value<String> setup_tohint = Value.newValue("setup_tohint", "yes");
	private Value<String> setup_sensor = Value.newValue("setup_sensor", "yes");

	/**
	 * Resume point in ms, kept by onPause when both the duration and the position exceed 1000. A
	 * non-zero value makes onResume restart playback and onPrepared seek there; it then goes back
	 * to 0.
	 */
	private int videoposition;

	private SQLiteDatabase db = DateBase.getDb();
	/**
	 * Caption delay in ms from settings. updateUI subtracts it from the playback position before
	 * looking up subtitle text, so a positive value shows each line later.
	 */
	public int delay;
	private int textSize;

	private ImageButton entry_lg;
	/**
	 * Thread now running toPlay. Interrupting it makes toPlay release a player it has just built.
	 * The thread clears this field only if no newer init thread has replaced it.
	 */
	private volatile Thread mInitThread;
	private int point_video_now;
	public int point_voice_now;
	private Typeface typeface;
	private PlaySensor sensor;
	/**
	 * 正在连接网络时为true,此时加载进度显示为0
	 */
	private boolean network_connecting = false;

	/**
	 * Shared across instances and created once in onCreate; a construction failure finishes the
	 * activity. Its port also sets the FIRST_PLAY delay: 0 ms when the port is positive, 2000 ms
	 * otherwise.
	 */
	public static ServerManager serverManager;

	/**
	 * Handler code that closes the subtitle hint dialog 5 s after it is shown.
	 */
	private final int DISMISS = 1111111;
	Dialog dialog;
	/**
	 * Set once the user or an error path is leaving. From then on, errorListener stops reporting
	 * failures and the HDMI receiver ignores broadcasts.
	 */
	private boolean key_back_state = false;

	private AwHdmiPluggedReceiver mAwHdmiPluggedReceiver;

	private boolean mHdmiPluggedFirstFlags = true;
	/**
	 * Current and previous HDMI plug state as reported by AwHdmiPluggedReceiver. A broadcast
	 * triggers the restart check only when the two differ.
	 */
	private boolean mCurHdmiPlugged = false;
	private boolean mPreHdmiPlugged = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters here. Window features must be requested before setContentView, and
		// getIntentData must fill names, which and definitionLists before initComponent reads
		// them.
		super.onCreate(savedInstanceState);
		DateBase.Init(this);

		mAwHdmiPluggedReceiver = new AwHdmiPluggedReceiver();
		mAwHdmiPluggedReceiver.register();

		PrintUtils.print("OnCreate(0), videoposition="+videoposition);
		BitmapCache.bitmapCache.clean();
		// ServerManager is created only on the first launch in the process; later launches reuse
		// the static instance.
		if (serverManager == null)
			try
			{
				PrintUtils.print("creating serverManager");
				serverManager = new ServerManager(this);
				PrintUtils.print("creating serverManager OK");
			} catch (Exception e1)
			{
				PrintUtils.print("creating serverManager Failed");
				Toast.makeText(this, R.string.playError, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

		bufferingListener = new MediaPlayer.OnBufferingUpdateListener()
		{

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				// Maps the buffering percent onto the seek bar's range: 40 percent of a 120000 ms
				// duration gives a secondary progress of 48000.
				seekBar_video.setSecondaryProgress((int) ((percent / 100.0f) * seekBar_video.getMax()));
			}
		};
		infoListener = new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				// Only logs the info code with a readable label; returning false reports the info
				// as not handled.
				String info_info = "(Unkown)";
				if( what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING )
					info_info = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
				if( what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING )
					info_info = "MEDIA_INFO_BAD_INTERLEAVING";
				if( what == 802 )
					info_info = "MEDIA_INFO_NOT_SEEKABLE";
				if( what == 802 )
					info_info = "MEDIA_INFO_NOT_SEEKABLE";
				// Buffering start and end drive the download tracker, which in turn controls the
				// buffering spinner drawn by updateUI.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					downloadPercentThread.bufferingEnd();
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					downloadPercentThread.bufferingStart();
				Log.e("", String.format("OnInfoListener, info %d(%s)", what, info_info));
		        return false;
			}
		};

		// 无标题栏全屏.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen with the screen kept on; myPause clears the keep-on flag and myPlay sets it
		// again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 屏幕常亮.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.play);

		getIntentData();// 获取传入的值

		initComponent();// 找到组件并且设置好监听器.

		// 初始化Handler
		initHandler();

		PrintUtils.print("OnCreate(9)"+serverManager.Port());
		sensor = new PlaySensor(this, new PlaySensor.IOnSensor()
		{

			@Override
			public void onClose()
			{
				if (setup_sensor.get().equals("yes"))
					myPause();
			}
		});
	}
	/**
	 * Prepares the UI for a new source and starts a fresh init thread for toPlay. It always
	 * returns true; real success or failure arrives later on the handler as toPlay_OK or
	 * PLAY_FAILURE.
	 */
	private boolean InitFile(String videoPath, final boolean isLoadSubtitle)
	{
		isPrepared = false;
		// Asks a music player to pause by broadcast and requests permanent audio focus on the
		// music stream, abandoning it when focus is lost. Any failure here is ignored so playback
		// still proceeds.
		try { // Android Intent.: 停止音乐播放
			Intent command = new Intent("com.android.music.musicservicecommand");
			command.putExtra("command", "pause");
			sendBroadcast(command);

			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
			{
				public void onAudioFocusChange(int focusChange)
				{
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
					{
						am.abandonAudioFocus(this);
					}
				}
			};
			// Request audio focus for playback
			am.requestAudioFocus(afChangeListener,
			// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request permanent focus.
					AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e)
		{

		}

		this.videoPath = videoPath;
		if (isFromNet)
		{
			try
			{
				// Exceptions from starting the tracker are swallowed so they never stop InitFile.
				downloadPercentThread.start();
			} catch (Exception e)
			{

			}
			loadingView.setVisibility(View.VISIBLE);
		}

		tv_videoName.setText(names.get(position));
		loading_title.setText(getString(R.string.playLoading, names.get(position)));
		gestureListener.videoPath = videoPath;
		gestureListener.videoName = names.get(position);

		if (list != null)
		{
			gestureListener.videoId = list.get(position).get("mid");
			// Video id for the gesture listener. "mid" is preferred; "id" is used when mid is
			// missing, empty or "-1". With no usable value from either, the id becomes "-1".
			if (gestureListener.videoId == null || gestureListener.videoId != null && (gestureListener.videoId.equals("") || gestureListener.videoId.equals("-1")))
				gestureListener.videoId = list.get(position).get("id");
		}
		if (gestureListener.videoId == null || gestureListener.videoId != null && gestureListener.videoId.equals(""))
			gestureListener.videoId = "-1";
		// Kept invisible until the handler receives toPlay_OK, so no stale frame shows while the
		// new source opens.
		mSurfaceView.setVisibility(View.INVISIBLE);
		// Interrupting the previous init thread makes its toPlay drop its player if it has not yet
		// published it.
		if( mInitThread != null ){
			try{
				mInitThread.interrupt();
			}catch(Exception e) {}
		}
		mInitThread = new Thread(){
			public void run() {
				toPlay(isLoadSubtitle);
				// Clears the field only when it still points at this thread, so a newer init
				// thread started meanwhile stays tracked.
				if (mInitThread == this)
					mInitThread = null;
			}
		};
		mInitThread.start();
		return true;
	}
	/**
	 * True for names starting with "3dv " in any letter case: "3DV Tour.mkv" matches but
	 * "3dvTour.mkv" does not. onPrepared always opens matching videos in 3D.
	 */
	private boolean isDefaultPlay3D( String name ){
		return name.toLowerCase().startsWith("3dv ");
	}



	// 创建播放器并检查是否支持该视频
	private boolean toPlay(boolean isNeedSubtitle)
	{
		// 开始播放
		boolean success = true;
		// toPlay runs on the init thread. It builds the player, publishes it in mMediaPlayer_3dv,
		// sets depth and listeners, and checks the source with IsSupport, which may block on the
		// network. It then posts toPlay_OK or PLAY_FAILURE to the handler; the return value
		// matters only to the thread.
		C3dvplayer player = null;
		try
		{
			player = new C3dvplayer(this, mSurfaceView);
			// An interrupt during construction means another video or a cancel came first, so the
			// new player is released and never published.
			if (Thread.currentThread().isInterrupted())
			{// 已切换到别的视频
				player.release();
				return false;
			}
			mMediaPlayer_3dv = player;
			mMediaPlayer_3dv.setOnInfoListener(infoListener);
			if (mMediaPlayer_3dv.canSetS3DDepth())
			{
				// View changes must happen on the main thread, so the depth button is shown
				// through runOnUiThread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						entry_lg.setVisibility(View.VISIBLE);
					}
				});
				mMediaPlayer_3dv.setS3DDepth(mS3DDepth.get());
			}
			// 如果需要加载字幕
			if (isNeedSubtitle)
				subtitles = null;
			// Subtitles are dropped only for a full reload. A definition switch passes false and
			// keeps the current ones, which play later rewinds.
			srtName = "";
			// 网络的加上缓存监听器
			if (isFromNet)
				mMediaPlayer_3dv.setOnBufferingUpdateListener(bufferingListener);

			// While this is true, updateUI shows the loading bar at 0 instead of a buffered
			// percent.
			network_connecting = true;
			boolean issupport = mMediaPlayer_3dv.IsSupport(videoPath);
			network_connecting = false;
			// If stopVideo or a newer toPlay replaced the field during IsSupport, whoever replaced
			// it owns the release, so this call returns without posting anything.
			if (mMediaPlayer_3dv != player)
				return false;// 已被停止或切换, 播放器由停止者释放
			mMediaPlayer_3dv.setDisplay(mSurfaceHolder);
			if (issupport)
			{
				// The subtitle flag rides along as msg.obj; the toPlay_OK case unboxes it and
				// passes it to play.
				handler.sendMessage(handler.obtainMessage(toPlay_OK, isNeedSubtitle));
				success = true;
			} else
			{
				handler.sendEmptyMessage(IDatas.Messages.PLAY_FAILURE);
				success = false;
			}
		} catch (Exception e)
		{
			success = false;
			// A failure is reported only when this player is still the current one, so a
			// superseded attempt stays silent.
			if (mMediaPlayer_3dv == player)
				handler.sendEmptyMessage(IDatas.Messages.PLAY_FAILURE);
		}
		return success;
	}

	private void loadSubtitle()
	{

		PrintUtils.print("loadSubtitle()-------------");
		// Runs on its own thread and reports through the handler. A parseable local SRT in the
		// configured directory wins. Otherwise it downloads from the video's caption URL or, for
		// local videos without one, from a web-service lookup, then saves the file and parses it.
		new Thread()
		{

			public void run()
			{

				// The base name is cut at the first "(" and then at the first ".":
				// "Movie.part1.mkv" gives "Movie.srt", and "Movie (HD).mkv" gives "Movie .srt"
				// with the trailing space kept.
				String vname = names.get(position);
				if (vname.contains("("))
					vname = vname.substring(0, vname.indexOf("("));
				if (vname.contains("."))
					vname = vname.substring(0, vname.indexOf("."));
				srtName = vname + ".srt";

				String path = Environment.getExternalStorageDirectory() + File.separator + IDatas.FileMsg.DIRECTORY_SRT
						+ File.separator + srtName;

				File file = new File(path);
				// A local file that parses ends the search; one that fails to parse falls through
				// to the download path.
				if (file.isFile())
				{

					subtitles = new Subtitles(path);
					if (subtitles.isLoadOK())
					{

						handler.sendEmptyMessage(IDatas.Messages.LOADING_SRT_OK);
						return;
					}
				}
				if (toLoad.get() == 0)
					return;
				String sr_url = null;
				if (captions_net != null)
				{
					sr_url = captions_net.get(position);
				}
				// The first else pairs with the inner if. With no caption URL, network videos give
				// up silently and local videos query the service by name; a non-empty caption URL
				// takes the final else.
				if (sr_url == null || "".equals(sr_url))
					if (isFromNet)
						return;
					else
					{
						GetJson getjson = new GetJson();

						String srtQueryUrl = IDatas.WebService.WEB_SRT + "&subject=" + Uri.encode(vname);
						PrintUtils.print("字幕paths:" + srtQueryUrl);
						// A failed request or an empty "srt_zh" value counts as not found.
						// Otherwise the first '|'-separated entry is appended to SUBTITLE_PATH.
						boolean flag = getjson.getNetData(srtQueryUrl);
						if (!flag)
						{
							handler.sendEmptyMessage(IDatas.Messages.NO_SRT_FOUND);
							return;
						}

						String str = getjson.getStr("srt_zh");
						PrintUtils.print("字幕str：" + str);
						if (str == null || "".equals(str))
						{
							handler.sendEmptyMessage(IDatas.Messages.NO_SRT_FOUND);
							return;
						}
						sr_url = IDatas.WebService.SUBTITLE_PATH + str.split("\\|")[0];
					}
				else
				{
					sr_url = sr_url.split("\\|")[0];
					if (!sr_url.startsWith("http://"))
						sr_url = IDatas.WebService.SUBTITLE_PATH + sr_url;// 字幕路径
				}
				byte[] bt = NetUtils.downloadURL(sr_url);
				PrintUtils.print("字幕url:" + sr_url);
				if (bt == null)
				{
					handler.sendEmptyMessage(IDatas.Messages.FAILURE_AUTO_DOWNSRT);

				} else
				{
					FileOutputStream fo = null;
					try
					{
						// Writes the download to the same path the local check reads, so the next
						// play of this name finds it locally. Write errors are ignored, and the
						// bytes are still parsed below.
						file.createNewFile();
						fo = new FileOutputStream(file, false);
						fo.write(bt);
					} catch (Exception e)
					{
					}
					finally
					{
						try
						{
							fo.close();
						} catch (Exception e)
						{
						}
					}
					subtitles = new Subtitles(bt);
					if (subtitles.isLoadOK())
					{

						handler.sendEmptyMessage(IDatas.Messages.LOADING_SRT_OK);
					} else
						handler.sendEmptyMessage(IDatas.Messages.LOADING_SRT_FAILED);

					super.run();
				}
			}
		}.start();
	}
	/**
	 * Shows the message unless the user earlier chose "no more hint", which stores "no". DISMISS
	 * closes the dialog after 5000 ms if it is still open.
	 */
	private void showSubtitleDialog(int showMes)
	{
		if (!("no".equals(subtitiles_hint.get())))
		{
			dialog = new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(showMes).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(R.string.sure, null).setNegativeButton(R.string.nomorehint, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							subtitiles_hint.set("no");
						}

					}).create();
			dialog.show();

			if (dialog == null)
				dialog = new Dialog(PlayAction.this);
			handler.sendEmptyMessageDelayed(DISMISS, 5000L);
		}

	}
	/**
	 * 得到传过来的视频列表给paths和names赋值.
	 */

	private void getIntentData()
	{
		// 获取传递的值
		Intent intent = getIntent();
		// position indexes into list and into every list built below, so callers must pass a valid
		// index alongside "videoInfo".
		list = (List<Map<String, String>>) intent.getSerializableExtra("videoInfo");
		position = intent.getIntExtra("position", -1);
		which = intent.getIntExtra("which", -1);
		String uri = intent.getData() + "";
		PrintUtils.print("----uri:::" + uri);
		if (list != null)
		{
			// A missing kind defaults to "video"; on a normal switch, playPosition loads subtitles
			// only when kind is "video".
			kind = list.get(position).get("kind");
			if (kind == null || "".equals(kind))
				kind = "video";
			new Thread()
			{
				public void run()
				{
					// Reports the play to the web service off the main thread. It uses "id" first
					// and "mid" as fallback, the reverse of the order used for the gesture
					// listener's id.
					String mid = list.get(PlayAction.this.position).get("id");
					if (mid == null || "".equals(mid))
						mid = list.get(PlayAction.this.position).get("mid");
					NetUtils.dopost(IDatas.WebService.WEB_PLAY_TIMES + "&mark=" + kind + "&mid=" + mid, null);
				}

			}.start();
			names = new ArrayList<String>();
			paths = new ArrayList<String>();
			sizes_net = new ArrayList<String>();
			captions_net = new ArrayList<String>();
			definitionLists = new ArrayList<String[]>();
			isFromNet = intent.getBooleanExtra("isFromNet", false);
			// Fills names, paths, captions_net and definitionLists in step, so index i means the
			// same video in each.
			for (int i = 0; i < list.size(); i++)
			{
				names.add(list.get(i).get("name"));
				String url = list.get(i).get("path");
				String addr = list.get(i).get("address");
				String address[] = null;
				if( addr != null ){
					address = addr.split("\\|");
				}
				// The raw address array, possibly null, is kept per video for the definition
				// popup.
				definitionLists.add(address);
				if (url == null && address != null)
				{
					for (int j = 0; j < address.length; j++)
						if (address[j] != null && !"NULL".equals(address[j]) && !"null".equals(address[j]))
						{
							url = address[j];
							if (!url.startsWith("http://") && !url.startsWith("youtube://"))
								url = IDatas.WebService.DUMMY_VIDEO_PATH + url;
							break;
						}
				}
				paths.add(url);
				String caption = null;

				if ("zh".equals(Locale.getDefault().getLanguage()))
				{
					caption = list.get(i).get("caption");// 中文字幕
					if (caption == null || "".equals(caption))
					{
						caption = list.get(i).get("captionen");// 英文字幕
					}
				} else
				{
					caption = list.get(i).get("captionen");// 英文字幕
					if (caption == null || "".equals(caption))
					{
						caption = list.get(i).get("caption");// 中文字幕
					}
				}

				if (caption == null || "".equals(caption))
					captions_net.add("");
				else
				{
					if (!caption.startsWith("http://"))
						caption = IDatas.WebService.SUBTITLE_PATH + caption;
					captions_net.add(caption);
				}
			}
			return;
		}
		if (uri == null || !uri.toLowerCase().startsWith("file://"))
			assert (false);
		else
		{
			uri = Uri.decode(uri).replace("file://", "");
			videoPath = uri;
			position = 0;
			names = new ArrayList<String>();
			String videoName = videoPath.substring(videoPath.lastIndexOf(File.separator) + 1);
			names.add(videoName);
			paths = new ArrayList<String>();
			paths.add(videoPath);
			isFromNet = false;

		}
	}
	/**
	 * Runs on the main thread, from UPDATE_UI about ten times a second and directly after a volume
	 * key. It refreshes the charging animation, buffering spinner, play buttons, menu auto-hide,
	 * clock, swipe-seek preview, brightness or volume overlay, seek bar, subtitles, download speed
	 * and loading progress.
	 */
	public void updateUI()
	{
		long currentTime = System.currentTimeMillis();
        // While the definition popup is open, the menu timer keeps being refreshed so the menus do
        // not hide under it.
        boolean definitionWindowShowing = definitionWindow != null && definitionWindow.isShowing();
        if( definitionWindowShowing ){
                    gestureListener.lastMenushowTime = System.currentTimeMillis();
        }
		if (isCharging )
		{
			if (currentTime - lastUpdateChargingTime > CHARGING_UPDATE_OFFSET)
			{
				lastUpdateChargingTime = currentTime;
				iv_power.setBackgroundResource(chargingDrawAble[chargingIndex]);
				// Cycles the charging frames starting from the battery level. With
				// currentBatteryIndex 4, frames run 4, 5 and so on up to 9, then wrap back to 4,
				// because the step into index 10 always wraps.
				chargingIndex = chargingIndex + 1 >= chargingDrawAble.length - 1 ? currentBatteryIndex : chargingIndex + 1;
			}
		}
		if (downloadPercentThread.getBufferingPercent() > -1)
		{
			progressBar.setVisibility(View.VISIBLE);
			bufferingTextView.setVisibility(View.VISIBLE);

			bufferingTextView.setText(downloadPercentThread.getBufferingPercent() + "%");
		} else
		{
			progressBar.setVisibility(View.INVISIBLE);
			bufferingTextView.setVisibility(View.INVISIBLE);
			bufferingTextView.setText("");
		}
		// 改变play的图标状态
		btn_pause_start.setBackgroundResource(isPlaying ? R.drawable.pause_selector : R.drawable.start_selector);
		btn_big_play_button.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		// 自动隐藏底部菜单
		if (currentTime - gestureListener.lastMenushowTime > GestureListener.SHOW_OFFSET + 1000)
			setMenusShow(false);
		tv_time.setText((new SimpleDateFormat("HH:mm")).format(new Date()));
		// 快进提示
		C3dvplayer vp = mMediaPlayer_3dv;
		// Both markers are -1 outside a swipe seek, so the preview text appears only between
		// onPrepareForward and the finger-up in onTouch.
		if (vp != null && isPrepared && prepareForwardDuration != -1 && forwardToDuration != -1)
		{
			tv_brightness_percent.setVisibility(View.VISIBLE);
			String temp = TimeString.getTimeByDuration(forwardToDuration) + "/" + TimeString.getTimeByDuration(vp.getDuration()) + "\n"
					+ getString(R.string.current_pos) + TimeString.getTimeByDuration(vp.getCurrentPosition());
			tv_brightness_percent.setText(temp);
		} else
			tv_brightness_percent.setVisibility(View.INVISIBLE);
		// Brightness wins if both were touched recently. The volume-key handler backdates
		// lastBrightnessTime by SHOW_OFFSET so its own volume overlay shows.
		if (currentTime - gestureListener.lastBrightnessTime < GestureListener.SHOW_OFFSET)
		{
			show_brightness.setVisibility(View.VISIBLE);
			show_volume.setVisibility(View.INVISIBLE);
			// The stars follow brightness: 0.8 with five stars rounds to 4.
			show_rating.setRating( Math.round(setup_brightness.get() * show_rating.getNumStars()) );
			show_pro.setVisibility(View.VISIBLE);
		} else if (currentTime - gestureListener.lastVolumeTime < GestureListener.SHOW_OFFSET)
		{
			show_brightness.setVisibility(View.INVISIBLE);
			show_volume.setVisibility(View.VISIBLE);
			int mCurrVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Integer arithmetic: volume 7 of 15 on five stars gives 35 / 15 = 2 stars.
			show_rating.setRating(show_rating.getNumStars() * mCurrVoice / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			if (mCurrVoice <= 0)
				show_volume.setImageResource(R.drawable.mute);
			else
				show_volume.setImageResource(R.drawable.volume);
			show_pro.setVisibility(View.VISIBLE);
		} else
			show_pro.setVisibility(View.INVISIBLE);
		// 改变进度条,视频时长,和当前播放时间
		if (vp != null && isPrepared)
		{
			setPointVideoNow(vp.getCurrentPosition());
			if (point_video_now >= 0)
			{
				seekBar_video.setProgress(point_video_now);
				tv_videoTimeNow.setText(TimeString.getTimeByDuration(point_video_now));
			}
			seekBar_video.setMax(vp.getDuration());
			tv_videoTimeAll.setText(TimeString.getTimeByDuration(vp.getDuration()));
			// 显示字幕
			String srcStr = "";
			// This local shadows the delay field and adds an extra 6000 ms shift for network
			// sources. At position 60000 with a 500 ms caption delay, the lookup time is 53500.
			int delay = isFromNet?6000:0;
			try
			{
				// Any exception, including having no subtitles loaded, leaves the text empty.
				srcStr = subtitles.GetSubTxt(point_video_now - this.delay - delay);
			} catch (Exception e)
			{
			}
			// The bitmap is rebuilt only when the text changes. preSub keeps the last drawn text,
			// so a change to empty clears the previous line once.
			if (srcStr != null && !srcStr.equals(preSub))
			{
				tv_srt_3d.setVisibility(View.VISIBLE);
				if (!"".equals(srcStr) || (!"".equals(preSub) && "".equals(srcStr)))
				{
					preSub = srcStr;
					// 3D brands other than LG get a bitmap from getDestBmp with the in/out
					// setting. LG, no 3D brand, and 2D mode get a flat bitmap. Open3D makes the
					// same choice when the mode flips.
					if (is3D && (mMediaPlayer_3dv.Get3DBrand()) != C3dvplayer.Brand3DLG
							&& (mMediaPlayer_3dv.Get3DBrand()) != C3dvplayer.Brand3DNo)
						subtitlesBmp = BmpUtils.getDestBmp(preSub, textSize + 3, typeface, setup_outin.get());
					else
						subtitlesBmp = BmpUtils.getBitmapByString(preSub, textSize + 3, typeface);
					tv_srt_3d.init(subtitlesBmp, this, layout_menus.getHeight());
				}
			}
		}
		// 下载速度显示
		if (!isFromNet)
			tv_videodownload.setVisibility(View.GONE);
		else
			tv_videodownload.setText(downloadPercentThread.getSpeed() + "kb/s");
		// While IsSupport is connecting, the loading bar stays at 0. Afterwards it shows the
		// buffer percent, and a negative value leaves the bar unchanged.
		int buffered = downloadPercentThread.getBufferPercent();
		if (network_connecting)
			loading_proBar.setProgress(0);
		else if (buffered >= 0)
			loading_proBar.setProgress(buffered);
	}

	private void initHandler()
	{
		// Created on the main thread in onCreate, so handleMessage runs there. The worker threads
		// (init, prepare, subtitles and the UI ticker) reach the UI only through these messages.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Hides the loading overlay once playback has started and clears retryCount, so a
				// later network failure gets the full set of retries again.
				case IDatas.Messages.DISMISS_NETPLAY_PRO:
					try
					{
						loadingView.setVisibility(View.GONE);
					} catch (Exception e)
					{
					}
					retryCount = 0;
					break;
				case IDatas.Messages.LOADING_SRT_FAILED:
					showSubtitleDialog(R.string.loadingsub_failed);
					break;
				case IDatas.Messages.LOADING_SRT_OK:
					// The toast waits until onPrepared has stamped loadingView's tag and 1000 ms
					// have passed, re-posting itself every 500 ms until then. It then clears the
					// tag, so a further success message waits for the next onPrepared.
					if (!(loadingView.getTag() == null || loadingView.getTag() != null
							&& System.currentTimeMillis() - (Long) loadingView.getTag() < 1000))
					{
						Toast.makeText(PlayAction.this, R.string.loadingsub_ok, Toast.LENGTH_LONG).show();
						loadingView.setTag(null);
					} else
						handler.sendEmptyMessageDelayed(IDatas.Messages.LOADING_SRT_OK, 500);
					break;
				case UPDATE_UI:
					updateUI();
					break;
				case IDatas.Messages.NOT_LOGIN:// notify not logged in
					// Posted 50 s after onResume when the user is not logged in. The prompt
					// appears only for network playback and opens LoginAct on confirm.
					if (isFromNet )
					{
						AlertDialog.Builder abd = new AlertDialog.Builder(PlayAction.this);
						abd.setIcon(R.drawable.ic_launcher).setTitle(R.string.title);

						abd.setMessage(R.string.notloginhint).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent(PlayAction.this, LoginAct.class);
								intent.putExtra("yk", false);
								startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel, null);
						try
						{
							abd.show();
						} catch (Exception e)
						{
						}
					}
					break;
				case IDatas.Messages.PLAY_FAILURE:

					if (definitionWindow != null)
						definitionWindow.dismiss();
					// Network failures retry every 5 s unless a retry is already pending. Failures
					// one to three each schedule a retry; the fourth turns the player's 3D output
					// off and finishes with a toast.
					if (isFromNet)
					{
						if (!handler.hasMessages(IDatas.Messages.RETRY_TO_PLAY))
						{
							if (retryCount >= MAX_RETRY_COUNT)
							{
								mSurfaceView.setVisibility(View.INVISIBLE);
								if (mMediaPlayer_3dv != null)
								{
									mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, false, true);
									mMediaPlayer_3dv.delobj();

									is3D = false;
								}
								key_back_state = true;
								finish();
								Toast.makeText(PlayAction.this, R.string.failuretoplay, Toast.LENGTH_SHORT).show();
								break;
							}
							retryCount++;
							Toast.makeText(PlayAction.this, R.string.retry_to_play, Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessageDelayed(IDatas.Messages.RETRY_TO_PLAY, 5000);
						}
						break;
					}
					try
					{
						// Local failures show one dialog at a time: errorWindowShowing blocks
						// duplicates, and OK closes the activity.
						if (!errorWindowShowing)
						{

							errorWindowShowing = true;
							new AlertDialog.Builder(PlayAction.this).setTitle(R.string.title)
									.setMessage(isFromNet ? R.string.failuretoplay : R.string.failuretoplayloc).setIcon(R.drawable.ic_launcher)
									.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											errorWindowShowing = false;
											key_back_state = true;
											finish();

										}
									}).create().show();
							PrintUtils.print("Play failed....  " + paths.get(position));
						}
					} catch (Exception e)
					{
						PrintUtils.printError(e);
					}

					break;

				case IDatas.Messages.PLAYER_LIST_DATA_LOADING:// show list_loading image
					progressbar_list.setVisibility(View.VISIBLE);
					break;
				case FIRST_PLAY:
					// On a network source without Wi-Fi and with the hint enabled, the user must
					// confirm before playing. Cancel, back and the negative button finish the
					// activity, and the check box toggles the hint setting.
					if ("yes".equals(setup_tohint.get()) && isFromNet && !NetUtils.isWifiAvailable(PlayAction.this))
					{
						View view = LayoutInflater.from(PlayAction.this).inflate(R.layout.netflowtip, null);
						AlertDialog.Builder ab = new AlertDialog.Builder(PlayAction.this);
						ab.setOnCancelListener(new DialogInterface.OnCancelListener()
						{

							@Override
							public void onCancel(DialogInterface dialog)
							{
								key_back_state = true;
								finish();
							}
						});
						ab.setTitle(R.string.title).setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.continues, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								playPosition(position, null);
							}
						});
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_flowtip);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								if (isChecked)
									setup_tohint.set("no");
								else
									setup_tohint.set("yes");
							}
						});
						ab.setView(view);
						ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								key_back_state = true;
								finish();
							}
						}).create().show();
					} else
						playPosition(position, null);
					break;
				case ON_PREPARED:
					onPrepared();
					break;
				case toPlay_OK:
					// The surface hidden in InitFile is shown again just before preparing.
					mSurfaceView.setVisibility(View.VISIBLE);
					play((Boolean) msg.obj);
					break;
				case DISMISS:
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					break;
				case IDatas.Messages.PLAYER_LIST_DATA_OK:
					progressbar_list.setVisibility(View.GONE);
					videoListAdapter.notifyDataSetChanged();
					break;
				// Posted by the PLAY_FAILURE retry logic; replays the current position from
				// scratch.
				case IDatas.Messages.RETRY_TO_PLAY:
					PrintUtils.print("重新尝试请求");
					playPosition(position, null);
					break;
				default:
					break;
				}
			}

		};
	}
	/**
	 * Registered in onResume and removed in onPause. Maps the battery level to a tenth-step index
	 * and icon. While charging, the icon is left alone because updateUI animates it.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				isCharging = BatteryManager.BATTERY_STATUS_CHARGING == intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				if (!isCharging)
					chargingIndex = 0;
				// The integer division happens before the value widens to double: level 1 of scale
				// 3 gives 33, not 33.3.
				double d = (level * 100) / scale;
				PrintUtils.print("battery now:" + d);
				int res = 0;
				if (d <= 10)
				{
					currentBatteryIndex = 0;
					res = R.drawable.power_1;
				} else if (d <= 20)
				{
					currentBatteryIndex = 1;
					res = R.drawable.power_2;
				} else if (d <= 30)
				{
					currentBatteryIndex = 2;
					res = R.drawable.power_2;
				} else if (d <= 40)
				{
					currentBatteryIndex = 3;
					res = R.drawable.power_2;
				} else if (d <= 50)
				{
					currentBatteryIndex = 4;
					res = R.drawable.power_3;
				} else if (d <= 60)
				{
					currentBatteryIndex = 5;
					res = R.drawable.power_3;
				} else if (d <= 70)
				{
					currentBatteryIndex = 6;
					res = R.drawable.power_3;
				} else if (d <= 80)
				{
					currentBatteryIndex = 7;
					res = R.drawable.power_3;
				} else if (d <= 90)
				{
					currentBatteryIndex = 8;
					res = R.drawable.power_4;
				} else
				{
					currentBatteryIndex = 9;
					res = R.drawable.power_4;
					// Only a full 100 reaches index 10, the last charging frame.
					if (d == 100)
						currentBatteryIndex = 10;
				}
				if (!isCharging)
					iv_power.setBackgroundResource(res);
				// The charging animation restarts from the new level on every battery broadcast.
				chargingIndex = currentBatteryIndex;
			}
		}
	};
	/**
	 * Network retries used since the last successful start, compared with MAX_RETRY_COUNT in
	 * PLAY_FAILURE.
	 */
	private int retryCount;

	private boolean isCharging = false;
	private int[] chargingDrawAble =
	{ R.drawable.charging_1, R.drawable.charging_2, R.drawable.charging_3, R.drawable.charging_4, R.drawable.charging_5,
			R.drawable.charging_6, R.drawable.charging_7, R.drawable.charging_8, R.drawable.charging_9, R.drawable.charging_10, R.drawable.charging_11 };
	private int chargingIndex = 0;

	private int currentBatteryIndex = 0;
	private int MAX_RETRY_COUNT = 3;

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// 保存播放列表中勾选的项
		if (videoListAdapter != null && videoListAdapter.chooseList.size() > 0)
		{
			// Checked playlist indices are saved as text such as "2|5|", in a preferences file and
			// under a key both named "check". The adapter constructor reads the value back and
			// removes it. Nothing is written when no item is checked.
			String s = "";
			for (int i = 0; i < videoListAdapter.chooseList.size(); i++)
				if (videoListAdapter.chooseList.valueAt(i))
					s += videoListAdapter.chooseList.keyAt(i) + "|";
			SharedPreferences.Editor editor = getSharedPreferences(VideoListAdapter.prefernceName, Context.MODE_PRIVATE).edit();
			editor.putString(VideoListAdapter.prefernceName, s);
			editor.commit();
		}
		super.onStop();
	}

	/* 按音量条的比例设置系统音量 */
	public void setAudios(int viewPointNow)
	{
		// Scales seek bar progress to the stream's volume range. initComponent sets the bar's
		// maximum to the stream maximum, so with both at 15, progress 9 sets volume 9.
		if (audioManager != null)
		{
			int seekbar_voice_max = seekBar_voice.getMax();
			int audio_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int audio_set = (audio_max * viewPointNow) / seekbar_voice_max;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audio_set, 0);
			PrintUtils.print("set seekbar_voice at:" + audio_set);
		}
	}
	/**
	 * 为了同步进度条的拖动而设置此方法.
	 * 
	 * @param viewPointNow
	 */
	public synchronized void setPointVideoNow(int viewPointNow)
	{
		// Synchronized, so drags, resume seeks and updateUI hand over the position one at a time.
		// updateUI reads point_video_now right after setting it.
		point_video_now = viewPointNow;
	}

	/**
	 * 设置屏幕的亮度
	 * 
	 * @param brightness
	 */
	public void setAlpha(float brightness)
	{
		// In 3D, brightness is held to at least 0.2, so a request of 0.1 becomes 0.2; 2D applies
		// the value as given.
		PlayRegulate.setBrightness(this, is3D ? Math.max(0.2f, brightness) : brightness);
	}
	/**
	 * Only logs surface, window and display sizes; called around preparing, locking and
	 * onPrepared.
	 */
	private void debugSurfaceAndWindow()
	{
		int w = mSurfaceView.getWidth();
		int h = mSurfaceView.getHeight();
		int ww = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int hh = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int W = getResources().getDisplayMetrics().widthPixels;
		int H = getResources().getDisplayMetrics().heightPixels;
		Log.e("WINDOW",String.format("surface size: %dx%d, window size: %dx%d, display metrics: %dx%d", w, h, ww, hh, W,H));
	}
	/**
	 * 视频播放等的组件初始化.
	 */
	private void initComponent()
	{
		// Tapping the top area shows the menus and restarts their hide timer.
		findViewById(R.id.top_play).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setMenusShow(true);
				
			}
		});
		tv_definition = (TextView) findViewById(R.id.iv_definition);

		switch    (which)
		{
		case 0:
			tv_definition.setText(R.string.definitionHigh);
			break;
		case 1:
			tv_definition.setText(R.string.definitionNormal);
			break;
		case 2:
			tv_definition.setText(R.string.definitionLow);
			break;

		default:
			tv_definition.setVisibility(View.GONE);
			break;
		}
		// Toggles the definition popup. When opening, a y offset of minus the label height minus
		// the popup height places the popup above the label instead of below it.
		tv_definition.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (definitionWindow != null && definitionWindow.isShowing())
					definitionWindow.dismiss();
				else
				{
					setMenusShow(true);
					definitionWindow.setWidth(tv_definition.getWidth());
					definitionWindow.setHeight(definitionWindowList.getHeight());
					definitionWindow.showAsDropDown(tv_definition,0, - tv_definition.getHeight()-definitionWindow.getHeight());
				}
			}
		});

		// The popup exists only when the label is visible, that is when which is 0, 1 or 2. It
		// reads definitionLists, which only a "videoInfo" launch creates.
		if (definitionWindow == null && tv_definition.getVisibility() == View.VISIBLE)
		{
			// 切换清晰度时保存当前播放点,准备好后从该点继续播放.
			definitionWindowList = new DefinitionWindowList(this, new DefinitionWindowList.ItemClick() {
				@Override
				public void onItemClick( final String url, boolean isNew, final int index)
				{
					definitionWindow.dismiss();// 关闭PopupWindow
					// Only a new choice reloads. The current progress goes into the playPosition
					// field so onPrepared seeks back to it, and the chosen URL plays at the same
					// list position without reloading subtitles.
					if( isNew )
					{
						// 用户只是选择了新的清晰度
						playPosition = seekBar_video.getProgress();
						String uri = url.startsWith("http://") || url.startsWith("youtube://") ? url : IDatas.WebService.DUMMY_VIDEO_PATH + url;
						playPosition(position, uri);
						switch (index)
						{
						case 0:// 高清
							tv_definition.setText(R.string.definitionHigh);
							break;
						case 1:// 普清
							tv_definition.setText(R.string.definitionNormal);
							break;
						case 2:// 低清
							tv_definition.setText(R.string.definitionLow);
							break;
						}
					}

				}
			}, which);
			// Measuring with zero specs gives the label's natural width before layout, and that
			// width sizes the popup list.
			tv_definition.measure(0, 0);
			definitionWindow = new PopupWindow(
					definitionWindowList.setData(definitionLists.get(position), tv_definition.getMeasuredWidth()));
			definitionWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 一些组件.
		progressBar = findViewById(R.id.progressbar);
		bufferingTextView = (TextView) findViewById(R.id.bufferingText);
		show_pro = findViewById(R.id.show_pro);
		show_brightness = findViewById(R.id.show_brightness);
		show_volume = (ImageView) findViewById(R.id.show_volume);
		show_rating = (RatingBar) findViewById(R.id.show_rating);
		// 按钮的初始化.
		btn_lock = (ImageButton) findViewById(R.id.btn_lock);
		btn_switch = (ImageButton) findViewById(R.id.btn_switch);// 中间2d3d切换
		btn_pause_start = (ImageButton) findViewById(R.id.btn_pause_start);// 中间暂停播放
		btn_big_play_button = (ImageButton) findViewById(R.id.ib_bigplaybutton);// 中间大播放按钮
		btn_exit = (ImageButton) findViewById(R.id.btn_voice);// 退出,结束播放
		entry_lg = (ImageButton) findViewById(R.id.entry_lg);// 3D景深调节
		// 进度条初始化
		seekBar_video = (SeekBar) findViewById(R.id.seekbar_video);// 播放进度条
		seekBar_entry = (SeekBar) findViewById(R.id.seekbar_entry);// 3D景深条
		seekBar_voice = (SeekBar) findViewById(R.id.seekbar_voice);// 音量条
		// 视频显示的初始化.
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Push buffers are set when the system-player preference is on; Open3D later resets the
		// surface type from the actual player.
		if (setup_sysPlayPri.get() == IDatas.SysPlayPri.TRUE)
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The first surfaceCreated starts playback through FIRST_PLAY.
		mSurfaceHolder.addCallback(new SurfaceCreatedCallback());
		mSurfaceView.setVisibility(View.VISIBLE);// 视频播放
		// 音量初始化
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		seekBar_voice.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar_voice.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// 视频名称,当前播放的时间和全部时间.
		tv_videoName = (TextView) findViewById(R.id.tv_videoName);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_power = (ImageView) findViewById(R.id.iv_power);
		tv_videoTimeNow = (TextView) findViewById(R.id.tv_videoTimeNow);
		tv_videoTimeAll = (TextView) findViewById(R.id.tv_videoTimeAll);
		// 亮度提示显示
		tv_brightness_percent = (TextView) findViewById(R.id.tv_brightness_percent);
		// 菜单和布局,为了显示和消失.
		layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
		layout_menus = (RelativeLayout) findViewById(R.id.layout_menus);
		layout_menus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setMenusShow(true);
			}
		});
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_top.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setMenusShow(true);
			}
		});
		layout_surfaceview = (RelativeLayout) findViewById(R.id.layout_surfaceview);

		// 按钮和进度条监听的初始化.
		BtnListener btnListener = new BtnListener();// 按钮监听器.
		SeekBarListener seekbarListener = new SeekBarListener();// 进度条监听器
		// 设置监听器.
		btn_lock.setOnClickListener(btnListener);
		btn_switch.setOnClickListener(btnListener);
		btn_pause_start.setOnClickListener(btnListener);
		btn_big_play_button.setOnClickListener(btnListener);
		btn_exit.setOnClickListener(btnListener);
		entry_lg.setOnClickListener(btnListener);
		seekBar_video.setOnSeekBarChangeListener(seekbarListener);
		seekBar_entry.setOnSeekBarChangeListener(seekbarListener);
		// The listener is already attached, so when the value changes this call also runs
		// onProgressChanged, which writes the depth back. There is no player yet, and the
		// exception this raises is caught there.
		seekBar_entry.setProgress(mS3DDepth.get() + (seekBar_entry.getMax() / 2));
		seekBar_voice.setOnSeekBarChangeListener(seekbarListener);

		// 手势即滑动监听器.全局obj, 传递本activity，
		gestureListener = new GestureListener(this, getWindow(), this);
		// Long-press stays off until onPrepared enables it.
		gesture = new GestureDetector(this, gestureListener);
		gesture.setIsLongpressEnabled(false);
		layout_surfaceview.setOnTouchListener(this);
		// 3D层对象.
		tv_srt_3d = (SubView) findViewById(R.id.tv_srt_3d);
		// 设置字体
		textSize = IDatas.Text.NORMAL;
		try
		{
			// A font name without ".ttf" gets the suffix added; if loading fails, typeface stays
			// null.
			if (!setup_font.get().endsWith(".ttf"))
				typeface = Typeface.createFromFile("/system/fonts/" + setup_font.get() + ".ttf");
			else
				typeface = Typeface.createFromFile("/system/fonts/" + setup_font.get());
		} catch (Exception e)
		{
		}
		textSize = setup_textsize.get();
		delay = setup_captionDelay.get();
		// Subtitle text size doubles on 1080p displays.
		if (Main.is1080p())
			textSize *= 2;
		tv_videodownload = (TextView) findViewById(R.id.tv_videodownload);
		loadingView = (RelativeLayout) findViewById(R.id.loading);
		loading_proBar = (ProgressBar) findViewById(R.id.loading_pro);
		loading_title = (TextView) findViewById(R.id.loadingTitle);
		findViewById(R.id.loadingBack).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancelling while loading interrupts any init thread, fully stops and releases a
				// player if there is one, and finishes.
				if( mInitThread != null ){
					try{
						mInitThread.interrupt();
					}catch(Exception e){}
				}
				key_back_state = true;
				if (mMediaPlayer_3dv != null)
				{
					mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, false, true);
					mMediaPlayer_3dv.delobj();
					mMediaPlayer_3dv.reset();
					mMediaPlayer_3dv.release();
					mMediaPlayer_3dv = null;
					is3D = false;
				}
				finish();
			}
		});
		preparedListener= new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				PlayAction.this.onPrepared();
			}
		};
		errorListener = new MediaPlayer.OnErrorListener()
		{
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// No failure is reported once the activity is leaving; returning true marks the
				// error as handled.
				if (!key_back_state)
				{
					handler.sendEmptyMessage(IDatas.Messages.PLAY_FAILURE);
				}
				return true;

			}
		};
		uiview_3d = (UiView) findViewById(R.id.uiview_3d);
		// 列表布局
		layout_videolist_closed = (RelativeLayout) findViewById(R.id.layout_videolist_closed);
		layout_videolist_closed.setOnClickListener(btnListener);
		layout_videolist_inopened = (RelativeLayout) findViewById(R.id.layout_videolist_inopened);
		layout_videolist_opened = (RelativeLayout) findViewById(R.id.layout_videolist_opened);
		layout_videolist_inopened.setOnClickListener(btnListener);
		// 播放列表
		lv_player_list = (ListView) findViewById(R.id.lv_player_list);
		// Built here because it snapshots names, which getIntentData has just filled.
		videoListAdapter = new VideoListAdapter();
		progressbar_list = (ProgressBar) findViewById(R.id.progressbar_list);
	}

	/**
	 * Reached through ON_PREPARED or preparedListener. Sets the aspect ratio, picks 2D or 3D,
	 * chooses where to seek, starts playback and dismisses the loading overlay. With no player it
	 * finishes the activity instead.
	 */
	public void onPrepared()
	{
		// 按16:9调整显示区域的高度
		ViewGroup.LayoutParams temp = mSurfaceView.getLayoutParams();
		temp.width = mSurfaceView.getWidth();
		// Height follows a 16:9 ratio of the current width, so 1920 wide gives 1080.
		temp.height = temp.width * 9 / 16;
		mSurfaceView.setLayoutParams(temp);

		debugSurfaceAndWindow();
		if(mGesture!=null)
			mGesture.setIsLongpressEnabled(true);
		else
			gesture.setIsLongpressEnabled(true);
		if (mMediaPlayer_3dv != null )
		{
			// Names starting with "3dv " force 3D. Otherwise a mode saved by onPause wins (1 for
			// 3D, 2 for 2D), and only then the player's own detection.
			if( isDefaultPlay3D(names.get(position)))
				Open3D(true);
			else
				Open3D(saved3D > 0 ? saved3D == 1 : mMediaPlayer_3dv.getIs3dv());
		}
		saved3D = 0;
		if (mMediaPlayer_3dv == null)
		{
			try
			{
				key_back_state = true;
				finish();
			} catch (Exception e)
			{
			}
		} else
		{
			isPrepared = true;
			if (isFromNet)
			{
				loadingView.setVisibility(View.VISIBLE);
				mMediaPlayer_3dv.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			// Three resume cases. A fresh open (no pause position, no definition switch) uses the
			// history time. A return from pause seeks to videoposition. A definition switch seeks
			// to playPosition and clears it.
			if (videoposition == 0 && playPosition == -1)
			{
				int last_time = 0;
				try
				{
					String time = HistoryTool.findItem(videoPath, true).get("timenow");
					last_time = (int) TimeString.getDurationByTimeStr(time);
				} catch (Exception e)
				{
				}
				final  int final_last_time =last_time;
				// History times of 1000 ms or less are ignored. setup_playPos "yes" seeks
				// silently, "tip" asks with a remember check box, and any other value starts from
				// the beginning.
				if (last_time > 1000)
				{
					try
					{
						final Value<String> value = Value.newValue("setup_playPos", "tip");// 播放位置
						if (value.get().equals("yes"))
						{
							setPointVideoNow(seekBar_video.getProgress());
							mMediaPlayer_3dv.seekTo(final_last_time);
						} else if (value.get().equals("tip"))
						{
							// The check box is reused across dialogs, so it must first be detached
							// from its old parent, since a view can have only one parent.
							if (checkBox == null)
							{
								checkBox = new CheckBox(this);
								checkBox.setText(R.string.nomorehint);
							} else if (checkBox.getParent() != null)
								((ViewGroup) checkBox.getParent()).removeView(checkBox);
							tipDialog = new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(R.string.continuelasttime)
									.setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											setPointVideoNow(seekBar_video.getProgress());
											mMediaPlayer_3dv.seekTo(final_last_time);
											if (checkBox.isChecked())
												value.set("yes");
										}
									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											if (checkBox.isChecked())
												value.set("no");
										}
									}).setView(checkBox).create();
							tipDialog.show();
						}
					} catch (Exception e)
					{
					}
				}

			} else if (playPosition == -1)
			{
				setPointVideoNow(seekBar_video.getProgress());
				mMediaPlayer_3dv.seekTo(videoposition);
				videoposition = 0;
			} else
			{
				setPointVideoNow(playPosition);
				mMediaPlayer_3dv.seekTo(playPosition);
				videoposition = 0;
				playPosition = -1;
			}
			mMediaPlayer_3dv.start();
			tv_videoName.setText(names.get(position));
			// Stamped with the start time so LOADING_SRT_OK can hold its toast until 1000 ms after
			// playback began.
			loadingView.setTag(Long.valueOf(System.currentTimeMillis()));
			// A zero delay still queues the hide behind the current message instead of running it
			// now.
			handler.sendEmptyMessageDelayed(IDatas.Messages.DISMISS_NETPLAY_PRO, 0);
			isPlaying = true;
			setMenusShow(false);
		}
	}
	/**
	 * 如果菜单锁了那就不响应滑动
	 */

	public boolean isTouchAble()
	{
		// False while the controls are locked through SetMenuLock.
		return !isLocked;
	}

	public void onSingleTap()
	{
		// A single tap toggles the menus from mMenuShowing, the last state passed to setMenusShow.
		setMenusShow(!mMenuShowing );
	}
	
	boolean mMenuShowing=false;
	/**
	 * Showing stamps lastMenushowTime, and updateUI hides the menus SHOW_OFFSET + 1000 ms after
	 * that stamp; hiding zeroes the stamp and closes the playlist and definition popup. While
	 * locked, only the bottom bar appears. The playlist entry is offered only for local playback.
	 */
	private void setMenusShow(boolean showIt)
	{
		mMenuShowing = showIt;
		if (showIt)
			gestureListener.lastMenushowTime = System.currentTimeMillis();
		else
			gestureListener.lastMenushowTime = 0;
		if (!showIt)
		{
			gestureListener.isListOpened = false;
			if (definitionWindow != null)
				definitionWindow.dismiss();
		}
		if (showIt)
		{
			if (!isLocked)
			{
				layout_top.setVisibility(View.VISIBLE);
				layout_voice.setVisibility(View.VISIBLE);
				// 本地播放才显示列表入口
				if (layout_videolist_opened.getVisibility() != View.VISIBLE && !isFromNet)
					layout_videolist_closed.setVisibility(View.VISIBLE);
			}
			layout_menus.setVisibility(View.VISIBLE);
		} else
		{
			layout_top.setVisibility(View.GONE);
			layout_voice.setVisibility(View.GONE);
			layout_menus.setVisibility(View.GONE);
			uiview_3d.setVisibility(View.GONE);
			layout_videolist_closed.setVisibility(View.GONE);
			layout_videolist_opened.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置menu的锁定
	 * 
	 * @param isLock
	 */
	private void SetMenuLock(boolean isLock)
	{
		// Locking keeps only the lock button, on a transparent bottom bar; every other control
		// turns invisible and the playlist closes. isLocked then gates touch gestures, the menu
		// key and the back key.
		debugSurfaceAndWindow();
		layout_menus.setVisibility(View.VISIBLE);
		layout_menus.setVisibility(View.VISIBLE);
		btn_lock.setVisibility(View.VISIBLE);
		btn_lock.setVisibility(View.VISIBLE);
		btn_lock.setBackgroundResource(isLock ? R.drawable.lock_l : R.drawable.unlock_l);
		layout_menus.setBackgroundResource(isLock ? 0 : R.drawable.bottom);
		int visibile = isLock ? View.INVISIBLE : View.VISIBLE;
		layout_voice.setVisibility(visibile);
		layout_top.setVisibility(visibile);
		btn_switch.setVisibility(visibile);
		btn_exit.setVisibility(visibile);
		btn_pause_start.setVisibility(visibile);
		// An empty definition label stays hidden, even when unlocking.
		if (tv_definition.getText() == null || (tv_definition.getText() != null && tv_definition.getText().equals("")))
			tv_definition.setVisibility(View.GONE);
		else
			tv_definition.setVisibility(visibile);
		if (definitionWindow != null)
			definitionWindow.dismiss();
		if (isLock)
		{
			gestureListener.isListOpened = false;
			layout_videolist_closed.setVisibility(View.GONE);
			layout_videolist_opened.setVisibility(View.GONE);
		}
		isLocked = isLock;
	}

	/**
	 * 打开或关闭3d播放
	 * 
	 * @param open
	 *            true--打开 false--关闭
	 */
	public synchronized void Open3D(boolean open)
	{
		// Sets the mode first, then rebuilds the subtitle bitmap for it and reopens the player's
		// 3D output. It also re-applies brightness with the 3D floor, swaps the toggle icon, and
		// reattaches the display with a surface type that matches the player.
		is3D = open;
		if (mMediaPlayer_3dv != null)
		{
			PrintUtils.print("open3d()2...");
			if (is3D && (mMediaPlayer_3dv.Get3DBrand()) != C3dvplayer.Brand3DLG
					&& (mMediaPlayer_3dv.Get3DBrand()) != C3dvplayer.Brand3DNo)
				subtitlesBmp = BmpUtils.getDestBmp(preSub, textSize + 3, typeface, setup_outin.get());
			else
				subtitlesBmp = BmpUtils.getBitmapByString(preSub, textSize + 3, typeface);
			tv_srt_3d.init(subtitlesBmp, this, layout_menus.getHeight());
			mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, is3D, isDefaultPlay3D(names.get(position)));
			setAlpha(setup_brightness.get() );
			btn_switch.setBackgroundResource(is3D ? R.drawable.btn_2d_covert : R.drawable.btn_3d_covert);
			mSurfaceHolder.setType(mMediaPlayer_3dv.IsSysPlayer() ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS : SurfaceHolder.SURFACE_TYPE_NORMAL);
			mMediaPlayer_3dv.setDisplay(mSurfaceHolder);
		}
	}
	/**
	 * 播放状态.
	 */
	void myPlay()
	{
		// Keeps the screen on again. If stopVideo has already dropped the player, the current
		// position is reloaded and onPrepared resumes from videoposition.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isPlaying = true;
		if (mMediaPlayer_3dv != null)
			mMediaPlayer_3dv.start();
		else
			playPosition(position, null);
	}
	/**
	 * 暂停状态.
	 */
	void myPause()
	{
		// Lets the screen sleep while paused; isPlaying drives the play icons in updateUI.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mMediaPlayer_3dv != null && mMediaPlayer_3dv.isPlaying())
			mMediaPlayer_3dv.pause();
		isPlaying = false;
	}
	/**
	 * Called from toPlay_OK. Network sources on the system player prepare asynchronously and
	 * finish through preparedListener. Every other case runs the blocking prepare on a new thread,
	 * and only a non-system player posts ON_PREPARED from there. Subtitles are then loaded for a
	 * full reload, or rewound otherwise.
	 */
	private boolean play(boolean isNeedLoadSubtitle)
	{
		PrintUtils.print("play() start");
		boolean	result = false;
		if (mMediaPlayer_3dv != null)
		{
			try
			{
				tv_videodownload.setVisibility(View.VISIBLE);
				mMediaPlayer_3dv.setOnPreparedListener(preparedListener);
				mMediaPlayer_3dv.setOnErrorListener(errorListener);
				if (isFromNet && mMediaPlayer_3dv.IsSysPlayer())// 网络视频用系统播放器时异步准备
				{
					Log.e("prepareAsync()", "prepareAsync()");
					debugSurfaceAndWindow();
					mMediaPlayer_3dv.prepareAsync();
					loadingView.setVisibility(View.VISIBLE);
				} else
				{
					new Thread()
					{
						public void run()
						{
							PrintUtils.print("prepare()");
							Log.e("prepare()", "prepare()");
							debugSurfaceAndWindow();
							mMediaPlayer_3dv.prepare();
							PrintUtils.print("prepare() OK");
							if (!mMediaPlayer_3dv.IsSysPlayer())
								handler.sendEmptyMessage(ON_PREPARED);
						}
					}.start();
				}

				if (isNeedLoadSubtitle)
				{
					loadSubtitle();
				} else if (subtitles != null)
					subtitles.reset();
				result = true;
			} catch (Exception e)
			{
				AlertBuilder.alert(this,R.string.playError);
				// On failure the player is stopped, and PLAY_FAILURE follows 100 ms later, after
				// the alert.
				stopVideo(false);
				handler.sendEmptyMessageDelayed(IDatas.Messages.PLAY_FAILURE, 100);
				result = false;
				PrintUtils.printError(e);
			}
		}
		
		return result;

	}

	/**
	 * Interrupts a pending init, turns 3D output off, stops and releases the player, and clears
	 * the field, which tells a running toPlay it was superseded. The seek bars then reset and the
	 * menus show. With no player it does nothing.
	 */
	private void stopVideo(boolean terminateApp)
	{
		int isLocalSuport = 0;
		final C3dvplayer temp = mMediaPlayer_3dv;
		try
		{
			if (temp != null)
			{
				if( mInitThread != null ){
					try{
						mInitThread.interrupt();
					}catch(Exception e) {}
				}
				tv_videoName.setText("");
				temp.Open3d(mSurfaceView, mSurfaceHolder, false, true);
				temp.delobj();
				if (isLocalSuport != 0)
					threadedStopAndRelease();
				else
				{
					temp.stop();
					temp.release();
				}

				is3D = false;
				mMediaPlayer_3dv = null;
				isPlaying = false;
				seekBar_video.setProgress(0);
				seekBar_video.setSecondaryProgress(0);
				setMenusShow(true);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Called from onProgressChanged when progress reaches the last second. The next video is the
	 * first checked index after the current one, wrapping to the lowest checked index: with {1, 4,
	 * 7} checked, 4 leads to 7 and 7 to 1. With nothing checked, it is the next index, wrapping
	 * from the last to 0.
	 */
	public void whenStoped()
	{
		// 播放列表中的下一个视频
		gestureListener.forWardOver();
		if (videoListAdapter != null && videoListAdapter.chooseList.size() > 0)
		{
			int playPosition = videoListAdapter.chooseList.keyAt(0);
			for (int i = 0; i < videoListAdapter.chooseList.size(); i++)
			{
				int t = videoListAdapter.chooseList.keyAt(i);
				if (t > position && videoListAdapter.chooseList.valueAt(i))
				{
					playPosition = t;
					break;
				}
			}
			playPosition(playPosition, null);
		} else
			playPosition((position + 1) % paths.size(), null);
	}

	/**
	 * Records the position in history. Nothing is saved when the duration or the position is under
	 * 1000 ms. Within the last second it saves 0 so the next play starts over: progress 5399500 of
	 * 5400000 stores 0.
	 */
	private void saveTimeNow()
	{
		try
		{
			if (videoPath == null || videoPath.equalsIgnoreCase(""))
			{
				return;
			}
			String netorloc;
			if (isFromNet)
			{
				netorloc = "net";
			} else
			{
				netorloc = "loc";
			}
			int videoTimeAll = seekBar_video.getMax();
			int timeNow = seekBar_video.getProgress();
			if (videoTimeAll < 1000 || timeNow < 1000)
			{

				return;
			}
			PrintUtils.print("videoposition1=" + timeNow);
			if (timeNow + 1000 > videoTimeAll)
			{// 接近结尾时视为播放完毕,下次从头开始
				timeNow = 0;
			}

			PrintUtils.print("videoposition2=" + timeNow);
			String srt = "";
			String id = "";
			String captionen = "";
			String kind = "";
			// Caption, id and kind come from the list when there is one; id falls back to "mid".
			if (list != null && list.get(position) != null)
			{
				String size = list.get(position).get("size");
				srt = list.get(position).get("caption");
				captionen = list.get(position).get("captionen");
				kind = list.get(position).get("kind");
				if (kind == null || "".equals(kind))
					kind = "video";
				id = list.get(position).get("id");
				if (id == null || "".equals(id))
					id = list.get(position).get("mid");

			}
			String size = list != null ? list.get(position).get("size") : "";
			HistoryTool.addItem(true, names.get(position), size, TimeString.getTimeByDuration(timeNow), TimeString.getTimeByDuration(videoTimeAll),
					videoPath, srt, captionen, new Date().toLocaleString(), netorloc, kind, id);
			PrintUtils.print("HistoryTool.addItem" + videoPath);
			// Local files also get their duration and position stored in Loc_list.
			if (!isFromNet)
			{ // 本地播放保存
				Loc_list obj_loc = new Loc_list(this);
				if (videoTimeAll > 0)
				{
					obj_loc.setTall(TimeString.getTimeByDuration(videoTimeAll), videoPath);
				}
				obj_loc.setTnow(TimeString.getTimeByDuration(timeNow), videoPath);
			}
			PrintUtils.print("saveTimeNow" + videoPath);
		} catch (Exception e)
		{
		}

	}

	boolean first = true;

	@Override
	protected void onPause()
	{
		// 只是暂停,不是结束.
		super.onPause();
		if (tipDialog != null)
			tipDialog.dismiss();
		try
		{
			unregisterReceiver(mBatteryInfoReceiver);
			mKeyguardLock.reenableKeyguard();
		} catch (Exception e)
		{
		}

		if (definitionWindow != null)
			definitionWindow.dismiss();

		// Remembers 2D or 3D as 1 or 2 for the next onPrepared, because stopVideo below resets
		// is3D.
		saved3D = is3D ? 1 : 2;
		try
		{
			int videoTimeAll = seekBar_video.getMax();
			int timeNow = seekBar_video.getProgress();
			// The position is kept only when it is past the first second and the duration exceeds
			// 1000 ms; otherwise videoposition keeps its old value.
			if (videoTimeAll > 1000 && timeNow > 1000)
				videoposition = timeNow;
		} catch (Exception e)
		{
		}
		try
		{
			// Stops the ticker: pending messages are removed, the thread is told to exit and
			// joined, then messages are removed again because it may post one more UPDATE_UI
			// before it sees the flag.
			handler.removeMessages(UPDATE_UI);
			mUIUpdateThreadObj.exit = true;
			mUIUpdateThread.join();
			handler.removeMessages(UPDATE_UI);
		} catch (InterruptedException e)
		{
		}
		// The player is torn down on every pause; onResume rebuilds it when videoposition is set.
		stopVideo(true);
		sensor.onPause();
	}
	/**
	 * Ticks about every 100 ms until exit is set; exit is volatile so the write from onPause
	 * reaches the loop.
	 */
	private class UIUpdateThread implements Runnable
	{
		public volatile boolean exit = false;

		@Override
		public void run()
		{
			while (!exit)
			{
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e1)
				{

				}
				handler.sendEmptyMessage(UPDATE_UI);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered here and removed in onPause, so battery updates arrive only between resume
		// and pause.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		mKeyguardManager = ((KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE));

		// Disables the keyguard while playing; onPause re-enables it.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
		if (!LoginAct.isLogin())
			handler.sendEmptyMessageDelayed(IDatas.Messages.NOT_LOGIN, 50000);
		// A saved pause position restarts playback. The player is gone after onPause, so myPlay
		// reloads the current video and onPrepared seeks back.
		if (videoposition != 0)
			myPlay();
		mUIUpdateThreadObj = new UIUpdateThread();
		mUIUpdateThread = new Thread(mUIUpdateThreadObj);
		mUIUpdateThread.start();
		sensor.onResume();
	}

	/**
	 * 在新线程中停止并释放播放器
	 */
	private void threadedStopAndRelease()
	{
		// Clears the field before the background stop and release, so other code sees no player
		// while they run.
		final C3dvplayer temp = mMediaPlayer_3dv;
		mMediaPlayer_3dv = null;
		new Thread()
		{
			public void run()
			{
				try
				{
					PrintUtils.print("release()");
						temp.stop();
						temp.release();
					PrintUtils.print("release() OK");
				} catch (Exception e)
				{
					mMediaPlayer_3dv = null;
				}

			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = false;
		// Volume keys step by 10 percent of the range, clamped to 0..1. Volume 7 of 15 is 0.467,
		// plus 0.1 gives (int)(15 * 0.567) = 8.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			consumed = true;
			float v = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			v = Math.max(0, Math.min(v + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? .1f : -.1f), 1));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * v), 0);
			gestureListener.lastVolumeTime = System.currentTimeMillis();
			gestureListener.lastBrightnessTime = gestureListener.lastVolumeTime - GestureListener.SHOW_OFFSET;
			updateUI();
		} else

		if (keyCode == KeyEvent.KEYCODE_MENU && !isLocked)
		{
			// When unlocked, the menu key toggles 2D/3D.
			consumed = true;
			Open3D(!is3D);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && !isLocked)
		{
			// Back when unlocked: pending failure and retry messages are removed so they cannot
			// restart playback, the position is saved, and 3D output is turned off. The player is
			// then released off the main thread before finishing.
			key_back_state = true;
			handler.removeMessages(IDatas.Messages.PLAY_FAILURE);
			handler.removeMessages(IDatas.Messages.RETRY_TO_PLAY);
			if (mMediaPlayer_3dv != null)
			{
				loadingView.setVisibility(View.GONE);
				tv_srt_3d.setVisibility(View.GONE);
				saveTimeNow();
				mSurfaceView.setVisibility(View.INVISIBLE);
				mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, false, true);
				mMediaPlayer_3dv.delobj();
				is3D = false;
				threadedStopAndRelease();
			}
			downloadPercentThread.stop();
			key_back_state = true;
			finish();
		}else if (keyCode == KeyEvent.KEYCODE_BACK && isLocked)
		{
			// Back while locked only shows a toast; unlocking goes through the lock button.
			Toast.makeText(this, R.string.locked, Toast.LENGTH_LONG).show();
		}
		return consumed;
	}

	@Override
	public boolean onTouch(View _v, MotionEvent event)
	{
		// On finger-up, a swipe seek is committed if the target moved, with subtitles rewound
		// first. The markers reset to -1 in every case.
		if( event.getAction()==MotionEvent.ACTION_UP ){
			if ( prepareForwardDuration != forwardToDuration && forwardToDuration != -1)
				{
				C3dvplayer vp = mMediaPlayer_3dv;
				if (vp != null && isPrepared)
				{
					// 快进 or 快退
					if (subtitles != null)
						subtitles.reset();
					vp.seekTo(forwardToDuration);
				}
				}
				prepareForwardDuration = -1;
				forwardToDuration = -1;
				gestureListener.forWardOver();
		}
		// mGesture, when set, takes the place of the default detector.
		if( mGesture!=null ){
			return mGesture.onTouchEvent( event );
		}
		return gesture.onTouchEvent(event);
	}

	/******************** 按钮的监听器view.OnClickListener ******************************************************************/

	private class BtnListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Any button press first shows the menus and restarts their hide timer.
			setMenusShow(true);
			// 找到按钮,判断执行方法.
			switch (v.getId())
			{
			case R.id.entry_lg:
				// The depth bar and the time row share one space, so showing one hides the other.
				// The download label comes back only when isSysSupport and network playback both
				// hold.
				if (seekBar_entry.getVisibility() == View.GONE)
				{
					seekBar_entry.setVisibility(View.VISIBLE);
					seekBar_video.setVisibility(View.GONE);
					tv_videoTimeNow.setVisibility(View.GONE);
					tv_videodownload.setVisibility(View.GONE);
					tv_videoTimeAll.setVisibility(View.GONE);
					entry_lg.setBackgroundResource(R.drawable.btn_lg_back);
				} else
				{
					seekBar_entry.setVisibility(View.GONE);
					seekBar_video.setVisibility(View.VISIBLE);
					tv_videoTimeNow.setVisibility(View.VISIBLE);
					if (isSysSupport && isFromNet)
						tv_videodownload.setVisibility(View.VISIBLE);
					tv_videoTimeAll.setVisibility(View.VISIBLE);
					entry_lg.setBackgroundResource(R.drawable.btn_lg_entry);
				}
				break;
			case R.id.btn_lock:
				SetMenuLock(!isLocked);
				break;

			case R.id.btn_switch:// 2d3d切换
				Open3D(!is3D);
				break;

			case R.id.btn_pause_start:
			case R.id.ib_bigplaybutton:
				if (isPlaying)
				{
					myPause();
				} else
				{
					myPlay();
				}
				break;
			// This button exits: the position is saved and 3D output turned off, and onPause's
			// stopVideo then releases the player.
			case R.id.btn_voice:
				saveTimeNow();
				mSurfaceView.setVisibility(View.INVISIBLE);
				if (mMediaPlayer_3dv != null)
				{
					mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, false, true);
					mMediaPlayer_3dv.delobj();
					is3D = false;
				}
				key_back_state = true;
				finish();// 退出.
				break;

			// 打开播放列表
			case R.id.layout_videolist_closed:
				layout_videolist_opened.setVisibility(View.VISIBLE);
				layout_videolist_closed.setVisibility(View.GONE);
				gestureListener.isListOpened = true;
				// 为播放列表设置适配器和点击监听器.
				if (lv_player_list.getAdapter() == null)
					lv_player_list.setAdapter(videoListAdapter);
				if (lv_player_list.getOnItemClickListener() == null)
					lv_player_list.setOnItemClickListener(new ItemClick());
				if (lv_player_list.getOnItemLongClickListener() == null)
					lv_player_list.setOnItemLongClickListener(new ItemLongClick());
				lv_player_list.setOnScrollListener(myOnScrollListener);
				break;
			// 关闭播放列表
			case R.id.layout_videolist_inopened:
				layout_videolist_opened.setVisibility(View.GONE);
				layout_videolist_closed.setVisibility(View.VISIBLE);
				gestureListener.isListOpened = false;
				setMenusShow(true);
				break;
			}
		}
	}

	/******************** 播放列表点击监听器类 ******************************************************************/
	private class ItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// This position parameter shadows the field; playPosition stores it as the new current
			// index.
			playPosition(position, null);
		}

	}

	/**
	 * 多选的长按对话框，点击确定后，将选择结果更新到chooseList中
	 */
	private class ItemLongClick implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Edits are staged in changeArray and copied into chooseList only on OK. Any dismissal
			// clears changeArray, so cancel discards them.
			selectListDialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayAction.this);
			builder.setTitle(R.string.selectList);
			builder.setIcon(R.drawable.ic_launcher);
			// The dialog starts from chooseList; its keys index into name, and the adapter
			// constructor keeps them within name's range.
			boolean choose[] = new boolean[videoListAdapter.name.length];
			for (int i = 0; i < videoListAdapter.chooseList.size(); i++)
				choose[videoListAdapter.chooseList.keyAt(i)] = videoListAdapter.chooseList.valueAt(i);
			builder.setMultiChoiceItems(videoListAdapter.name, choose, new DialogInterface.OnMultiChoiceClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					changeArray.put(which, isChecked);
				}
			});
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					for (int i = 0; i < changeArray.size(); i++)
					{
						// Unchecked items are deleted rather than stored as false, so chooseList
						// holds only true values and keyAt(0) in whenStoped is always a checked
						// item.
						if (changeArray.valueAt(i))
							videoListAdapter.chooseList.put(changeArray.keyAt(i), true);
						else
							videoListAdapter.chooseList.delete(changeArray.keyAt(i));
					}
					videoListAdapter.notifyDataSetChanged();
				}
			});
			builder.setNeutralButton(R.string.cancel, null);
			selectListDialog = builder.create();
			selectListDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					changeArray.clear();
				}
			});

			selectListDialog.show();

			return true;
		}
	}

	/**
	 * 本地播放模式下，列表在拉动的变化时更新菜单隐藏的时间
	 */
	private AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Scrolling the playlist keeps the menus visible.
			gestureListener.lastMenushowTime = System.currentTimeMillis();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			gestureListener.lastMenushowTime = System.currentTimeMillis();

		}
	};

	/***************** 播放列表适配器View.VideoListAdapter ******************************************************************/

	private class VideoListAdapter extends BaseAdapter
	{

		String name[];
		SparseBooleanArray chooseList;
		private static final String prefernceName = "check";

		/**
		 * Snapshots names into name, then restores the checked indices saved by onStop: "2|5|"
		 * gives {2, 5}. Out-of-range ids are skipped, and a non-numeric entry stops parsing. The
		 * saved value is removed at once, so it carries over only to the next adapter.
		 */
		public VideoListAdapter()
		{
			super();
			name = new String[names.size()];
			name = names.toArray(name);
			chooseList = new SparseBooleanArray();
			SharedPreferences preferences = getSharedPreferences(prefernceName, Context.MODE_PRIVATE);
			String selects = preferences.getString(prefernceName, null);
			if (selects != null && !selects.equals(""))
				try
				{
					String[] ids = selects.split("\\|");

					for (String e : ids)
					{
						e = e.trim();
						if (e.equals("") || e.equals("|"))
							continue;
						int id = Integer.valueOf(e);
						if (id >= 0 && id < name.length)
							chooseList.put(id, true);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			preferences.edit().remove(prefernceName).commit();
		}

		@Override
		public int getCount()
		{
			return name.length;
		}

		@Override
		public Object getItem(int position)
		{
			return name[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row on each call. The playing video is drawn orange, and the check
			// marks follow chooseList.
			CheckedTextView tv = (CheckedTextView) (LayoutInflater.from(PlayAction.this).inflate(R.layout.lv_plalyerlist_item, null));
			tv.setText(name[position]);
			tv.setTextColor((position == PlayAction.this.position ? Color.rgb(206, 109, 38) : Color.WHITE));
			tv.setChecked(chooseList.get(position, false));
			return tv;
		}

	}

	/***************** 进度条适配器View.SeekBarListener ******************************************************************/

	class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{

		// 进度改变时.
		@Override
		public void onProgressChanged(SeekBar seekBar, int viewpoint, boolean isUserTry)
		{
			if (seekBar.equals(seekBar_video))
			{
				// The end of a video is detected from progress. For a video longer than 1000 ms,
				// reaching its last 1000 ms moves to the next one, whether updateUI or the user
				// moved the bar.
				if (viewpoint >= seekBar_video.getMax() - 1000 && seekBar_video.getMax() > 1000)
					whenStoped();

				// Only user drags seek. Subtitles are rewound so the lookup restarts at the new
				// time, and without a player the bar snaps back to 0.
				if (seekBar.equals(seekBar_video) && isUserTry)
				{
					if (subtitles != null)
						subtitles.reset();
					if (mMediaPlayer_3dv != null)
					{
						setPointVideoNow(seekBar_video.getProgress());
						// 如果是拖动的时候change的话，就直接播放。
						mMediaPlayer_3dv.seekTo(viewpoint);
						PrintUtils.print("video now:" + viewpoint);
					} else
						seekBar_video.setProgress(0);
				}
			}

			// 声音的进度改变
			if (seekBar.equals(seekBar_voice) && isUserTry)
			{
				point_voice_now = seekBar_voice.getProgress();
				setAudios(point_voice_now);
			}
			if (seekBar.equals(seekBar_entry))
			{
				try
				{
					
					// Depth is stored relative to the bar's middle: with max 20, progress 5 gives
					// -5. Exceptions, such as having no player yet, are ignored.
					int middle= seekBar_entry.getMax() / 2;
					mS3DDepth.set(viewpoint - middle);
					mMediaPlayer_3dv.setS3DDepth(viewpoint-middle);
				} catch (Exception e)
				{
				}
			}
		}

		// 手指开始触发拖动进度条时调用.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			PrintUtils.print("start:" + seekBar.getProgress());
		}

		// 手指停止进度条时触发.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			PrintUtils.print("end:" + seekBar.getProgress());
		}
	}
	private class SurfaceCreatedCallback implements SurfaceHolder.Callback
	{
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		}

		public void surfaceCreated(SurfaceHolder holder)
		{
			try
			{
				// Later surface recreations only reattach the display; an exception, such as
				// having no player yet, is logged.
				mMediaPlayer_3dv.setDisplay(holder);
			} catch (Exception e)
			{
				PrintUtils.print("setDisplay failed");
			}
			// Only the first creation starts playback, and it waits 2000 ms when the server port
			// is not positive.
			if (first)
			{
				handler.sendEmptyMessageDelayed(FIRST_PLAY,serverManager.Port()>0?0:2000);
			}
			first = false;
		}

		public void surfaceDestroyed(SurfaceHolder holder)
		{

		}
	}

	private boolean playPosition(int position, String url)
	{
		PrintUtils.print("playPosition(0)" + position);
		boolean result = true;

		// An index out of range returns false and changes nothing.
		if (position < 0 || position > paths.size())
			result = false;
		else
		{
			// Saves the old video's position and stops it before switching, so the history entry
			// belongs to the previous video.
			saveTimeNow();
			stopVideo(false);// 把所有的东西都停止了...
			this.position = position;
			if (url == null)
			{
				subtitles = null;
				// A full reload loads subtitles only for kind "video". A URL from the definition
				// popup keeps the current subtitles, which play rewinds.
				if ("video".equals(kind))
					InitFile(paths.get(position), true);
				else
					InitFile(paths.get(position), false);
			} else
				InitFile(url, false);
			videoListAdapter.notifyDataSetChanged();
			isPlaying = true;
			PrintUtils.print("playPosition(9)" + position);
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PrintUtils.print("onDestroy()");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Pairs with the register call in onCreate.
		mAwHdmiPluggedReceiver.unregister();
	}
	private int prepareForwardDuration = -1;
	private int forwardToDuration = -1;

	/**
	 * Starts a swipe seek by pinning both markers to the current position. It returns false, with
	 * both markers at -1, when nothing is prepared.
	 */
	public boolean onPrepareForward()
	{ // 准备快进... 记住当前时间...
		C3dvplayer vp = mMediaPlayer_3dv;
		if (vp != null && isPrepared)
		{
			prepareForwardDuration = forwardToDuration = vp.getCurrentPosition();
			return true;
		}
		prepareForwardDuration = forwardToDuration = -1;
		return false;
	}

	public void forwarding(float pre)
	{
		C3dvplayer vp = mMediaPlayer_3dv;
		if (vp != null && isPrepared)
		{
			// Adds the swipe fraction times FORWARD_MAX (600000 ms) to the target and clamps it to
			// 0..duration: at 120000 ms, 0.25 gives 270000 ms. onTouch seeks there on finger-up.
			int f = (int) (FORWARD_MAX * pre);
			forwardToDuration += f;
			if (forwardToDuration < 0)
				forwardToDuration = 0;
			else if (forwardToDuration > vp.getDuration())
				forwardToDuration = vp.getDuration();
		}

	}
	private GestureDetector gesture;
	private GestureListener gestureListener;
	private MyGestureDetector mGesture;
	/**
	 * Seek target from a definition switch, -1 when there is none; onPrepared consumes it. The
	 * method playPosition shares this name.
	 */
	private int playPosition = -1;
	/**
	 * Staged multi-choice changes from the long-press dialog, cleared whenever that dialog is
	 * dismissed.
	 */
	private SparseBooleanArray changeArray = new SparseBooleanArray();

	private class AwHdmiPluggedReceiver extends BroadcastReceiver
	{

		public void register()
		{
			// Receives HDMI status broadcasts from onCreate until onDestroy.
			PlayAction.this.registerReceiver(this, new IntentFilter("android.intent.action.HDMISTATUS_CHANGED"));
		}

		public void unregister()
		{
			PlayAction.this.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!key_back_state)
			{
				// An "hdmistatus" extra above 0 means plugged; a missing extra keeps the current
				// state.
				mCurHdmiPlugged = intent.getIntExtra("hdmistatus", mCurHdmiPlugged ? 1 : 0) > 0;
				if (mHdmiPluggedFirstFlags)
				{
					mHdmiPluggedFirstFlags = false;
				}
				// On a change while the display is rotated away from ROTATION_0, onPause and
				// onResume are called directly. Playback is torn down and rebuilt when a position
				// was saved.
				if (mPreHdmiPlugged != mCurHdmiPlugged)
				{
					// HDMI状态变化且屏幕已旋转时重新开始播放
					if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0)
					{
						onPause();
						onResume();
					}
				}
				mPreHdmiPlugged = mCurHdmiPlugged;
			}
		}
	}
}
