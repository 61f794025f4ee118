/*
 * Turns touch gestures on the video player into playback actions and runs the subtitle dialogs
 * they open. A GestureDetector drives the callbacks. onDown takes a snapshot of volume and
 * brightness. onScroll then chooses seek, volume (right quarter of the screen) or brightness (left
 * quarter) from where the drag runs and which way, and reports each change through PlayAction.
 * Single taps wait one double-tap timeout on a Handler so that a double tap, which toggles 3D, can
 * cancel them. A long press in the middle half offers subtitle delay, a local .srt file or a web
 * search; worker threads post their results back to the Handler, and chosen local files are stored
 * per video in the t_load_srt table.
 */
package com.galnetra.player.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetra.business.FileBrowserHelper;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.AlertBuilder;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.GetJson;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.Value;

import java.io.File;
import java.util.ArrayList;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	/**
	 * Subtracting this from a timestamp makes the volume, brightness or menu change look
	 * SHOW_OFFSET ms old; the three timestamps below all start that way.
	 */
	public static long SHOW_OFFSET = 2000;
	/**
	 * Brightness being dragged; onDown raises it to at least 0.1 and onScroll keeps it within 0.1
	 * to 1.0.
	 */
	private float brightnessNow;
	/**
	 * Vertical scroll distance collected for volume until it amounts to at least one step; the
	 * seek and brightness branches reset it to 0.
	 */
	private float moveDisY;
	/**
	 * Music-stream volume, read again at each onDown and changed step by step in onScroll.
	 */
	private int nowVoice;
	private int screenHeight;
	private int screenWidth;
	private int maxVoice;	
	private AudioManager audioManager;
	private final PlayAction playAction;
	private Window window;
	/**
	 * True while a seek runs; set from onPrepareForward's result and cleared by forWardOver.
	 */
	private boolean isForward;
	/**
	 * Set once a gesture has changed volume or brightness and cleared by onDown, so the rest of
	 * that gesture cannot fall into the seek branch.
	 */
	private boolean isSetting;
	/**
	 * Stored brightness with default 0.8; onScroll only calls setTemp on it, and forWardOver calls
	 * set.
	 */
	private Value<Float> setup_brightness = Value.newValue("setup_brightness", 0.8f);
	/**
	 * Auto-load flag holding 1 or 0, toggled by checkboxes in the no-result dialog and the result
	 * dialog.
	 */
	private Value<Integer> toLoad = Value.newValue("toLoad", 1);
	private SQLiteDatabase db = DateBase.getDb();
	long lastVolumeTime = System.currentTimeMillis() - SHOW_OFFSET;
	long lastBrightnessTime = System.currentTimeMillis() - SHOW_OFFSET;
    long lastMenushowTime = System.currentTimeMillis() - SHOW_OFFSET;
    public boolean isListOpened;
    public String videoName;
    public String videoPath;
    /**
     * "-1" means no id is known, and searchNetSub then searches by videoName.
     */
    public String videoId = "-1";
    private Handler handler;
    private Dialog dialogaddsub;
    private ListListener listener;
    /**
     * Placeholder; the constructor replaces both zone bounds from the screen width.
     */
    private int voiceStart = 430;
    private int lightStart = 80;
    /**
     * Handler message code for a single tap that has been held back.
     */
    private static final int SINGLE_TAP = 257;
	private Context context;
	/**
	 * Working copy of the subtitle delay while the delay dialog is open.
	 */
	private int delay;
	// some view,data,util--------addsubtitle  
	private Button btn_broswersub;
	private EditText et_subtitle;
	/**
	 * Subtitle names from the last successful web search; adapter positions and load-button tags
	 * index into it.
	 */
	private ArrayList<String> names;
	/**
	 * Entries of the folder being browsed; positions below FileBrowserHelper.videoPosition are
	 * folders and the rest are files.
	 */
	private ArrayList<String> filenames;
	private ListView lv_subtitle;
	/**
	 * Folder currently shown in the local subtitle browser.
	 */
	private String path;  
	private LinearLayout previous_path;
	private  BaseAdapter adapter ;
	
	/**
	 * Reads the maximum music volume and the screen size and splits the width into zones; with a
	 * width of 1280, lightStart is 320 and voiceStart is 960, leaving 320 to 960 for long presses.
	 */
	public GestureListener(Context cxt, Window window ,PlayAction pa) {
		this.playAction = pa;
		context = cxt;
		this.window = window;
		audioManager = pa.audioManager;
		maxVoice = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Display display = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		lightStart = screenWidth / 4;
		voiceStart = screenWidth - lightStart;
		// The no-argument Handler binds to the looper of the constructing thread, so worker
		// threads send only message codes here and the dialogs and toasts run on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SINGLE_TAP:
					playAction.onSingleTap();
					break;
				// Checking this box stores 0 and unchecking it stores 1; the box starts checked
				// when toLoad already holds 0.
				case IDatas.Messages.NO_SRT_FOUND://no srt founded
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(context);
					ab.setTitle(R.string.nosrtsearched)
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton(R.string.sure, null);
					CheckBox checkBox = new CheckBox(context);
					checkBox.setText(R.string.toautosearchsub);
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked)
							{
								toLoad.set(0);
							} else
							{
								toLoad.set(1);
							}
						}
					});
					if(Integer.valueOf(0).equals(toLoad.get()))
					{
						checkBox.setChecked(true);
					}
					// Any exception from building or showing the dialog is swallowed, so handling
					// of the message ends quietly.
					try {
						ab.setView(checkBox)
						.create()
						.show();
					} catch (Exception e) {
					}
					break;
				}	
				case IDatas.Messages.SUCCESS_AUTO_DOWNSRT: //loading sub
				{
					// Two long toasts are queued one after the other for a subtitle download that
					// succeeded.
					Toast.makeText(context, R.string.nowloadsub, Toast.LENGTH_LONG).show();
					Toast.makeText(context, R.string.loadingsub, Toast.LENGTH_LONG).show();
					break;
				}
				case IDatas.Messages.FAILURE_AUTO_DOWNSRT: // auto load fail
				{
					Toast.makeText(context, R.string.autoloadfailure, Toast.LENGTH_LONG).show();
					break;
				}	
				case IDatas.Messages.NO_PLAYING:
				{
					AlertBuilder.alert(context, R.string.noplaying);
					break;
				}
				case IDatas.Messages.SRT_FOUND:
				{
					showLoadSub();
					break;
				}
				
				}
			}
		};
	}

	/**
	 * auto load sub
	 */
	private void showLoadSub()
	{
		// One listener is created lazily and shared by every load button in the result list.
		if (listener == null) {
			listener = new ListListener();
		}
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.loadsubtitles, null);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_load_subtitles);
		Button btn_cancel_sublayout = (Button) view.findViewById(R.id.btn_cancel_sublayout);
		btn_cancel_sublayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialogaddsub!=null)
				{
					try {
						dialogaddsub.dismiss();
					} catch (Exception e) {
					}
				}
			}
		});
		// In this dialog the box is checked when toLoad is 1, the opposite sense of the
		// NO_SRT_FOUND box.
		if(Integer.valueOf(1).equals(toLoad.get()))
		{
			checkBox.setChecked(true);
		} else
		{
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					toLoad.set(1);
				} else
				{
					toLoad.set(0);
				}
			}
		});
		ListView listView = (ListView) view
				.findViewById(R.id.lv_load_subtitles);
		// The adapter reads the names field at each call, so it shows whatever the last search
		// stored; each getView inflates a new row and ignores convertView.
		BaseAdapter resultAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View views = inflater.inflate(
						R.layout.load_subtitles_item, null);
				ImageView imageView = (ImageView) views
						.findViewById(R.id.lv_icon);
				TextView tv_name = (TextView) views
						.findViewById(R.id.tv_name);
				Button btn_load = (Button) views
						.findViewById(R.id.btn_load);
				imageView.setBackgroundResource(R.drawable.srt_icon);
				Resources res = context.getResources();
				String tmpname = names.get(position);
				// Names over 15 characters keep their first 12 plus "...": a 20-character name
				// shows as 15 characters.
				if (tmpname != null && tmpname.length()>15) {
					tmpname = tmpname.substring(0, 12) + "...";
				}
				tv_name.setText(res.getString(R.string.subname) + tmpname);
				// The tag carries the row position, which ListListener parses back into an index
				// into names.
				btn_load.setTag(position);
				btn_load.setOnClickListener(listener);
				// A non-focusable button leaves the ListView row itself able to take focus and
				// clicks.
				btn_load.setFocusable(false);
				return views;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return names.get(position);
			}
			
			@Override
			public int getCount() {
				return names.size();
			}
		};
		listView.setAdapter(resultAdapter);
		// Kept in a field so the cancel button and ListListener can dismiss the latest result
		// dialog.
		dialogaddsub = new Dialog(context);
		dialogaddsub.setTitle(R.string.searchresult);
		dialogaddsub.setCancelable(true);
		dialogaddsub.setContentView(view);
		try {
			dialogaddsub.show();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Drops the SINGLE_TAP that onSingleTapUp posted for the first tap, so a double tap never
		// also counts as a single tap.
		handler.removeMessages(SINGLE_TAP);
		playAction.Open3D(!playAction.is3D);
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each gesture starts here; returning true keeps the detector sending scroll, tap and
		// long-press events for it.
		isSetting = false;
		nowVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		brightnessNow = setup_brightness.get();
		if(brightnessNow<0.1)
		{
			brightnessNow = 0.1f;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return  super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		// Long presses do nothing while touch is disabled, and only the middle zone between
		// lightStart and voiceStart opens the menu.
		if(!playAction.isTouchAble())
		{
			return;
		}
		int x = (int) e.getX();
		if(x>lightStart && x<voiceStart)
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(R.string.textSetup)
			.setIcon(R.drawable.ic_launcher);
			ab.setItems(R.array.settextinplay, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the item index in R.array.settextinplay: 0 sets the delay, 1 picks
					// a local file, 2 searches the web.
					switch (which) {
					case 0:
					{
						View views = LayoutInflater.from(context).inflate(R.layout.settextdelay, null);
			            final ImageButton btn_mulus = (ImageButton) views.findViewById(R.id.btn_mulus);
			            final ImageButton btn_plus = (ImageButton) views.findViewById(R.id.btn_plus);
						final EditText et_delay = (EditText)views.findViewById(R.id.et_delay);
						// Seeded from playAction.delay; the minus and plus buttons change only
						// this copy and the text field.
						delay = playAction.delay;
						et_delay.setText(String.valueOf(delay));
						btn_mulus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String tempStr = et_delay.getText().toString();
					        	// Only an optional minus sign and 1 to 9 digits pass, so
					        	// Integer.valueOf cannot overflow: at most 999,999,999.
					        	if(tempStr==null||!tempStr.trim().matches("-?\\d{1,9}"))
								{
					        		tempStr = "0";
								}
								int temp = Integer.valueOf(tempStr.trim());
								// Each press moves the delay by 500. A field without a number
								// counts as 0. The field's value reaches playAction when OK is pressed.
								delay = temp-500;
								et_delay.setText(String.valueOf(delay));
							}	
							
						});
						btn_plus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String tempStr = et_delay.getText().toString();
					        	if(tempStr==null||!tempStr.trim().matches("-?\\d{1,9}"))
								{
					        		tempStr = "0";
								}
								int temp = Integer.valueOf(tempStr.trim());
								// Works like the minus button in the other direction: a field
								// showing 1200 becomes 1700.
								delay = temp+500;
								et_delay.setText(String.valueOf(delay));
							}	
							
						});
						AlertDialog.Builder adb = new AlertDialog.Builder(context);
						adb.setTitle(R.string.setdelayloc)
						.setIcon(R.drawable.ic_launcher);
						
						adb.setView(views);
						adb.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
		           			@Override
		           			public void onClick(DialogInterface dialog, int which) {
		           				String tempStr = et_delay.getText().toString().trim();
		           				// OK parses the field again, so a hand-typed value counts too;
		           				// text that is not a number stores 0 in both delay fields.
		           				playAction.delay = delay = tempStr.matches("-?\\d{1,9}") ? Integer.valueOf(tempStr) : 0;
		           			}
		           		});
						adb.setNegativeButton(R.string.cancel, null)
						.create().show();
						break;
					}
					case 1:
					{
						addSubTitle();
						break;
					}
					case 2://search sub in net
					{
						searchNetSub();
						break;
					}
					}
				}
			})
			.create()
			.show();
		}	
	}
	
	public void searchNetSub()
	{
		// Rewrites videoPath in place into a folder path relative to external storage with no
		// trailing separator, or "" when it is null.
		if(videoPath!=null)
		{
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			int len = sdcard.length();
			// The first len characters are dropped: with root "/mnt/sdcard/",
			// "/mnt/sdcard/movies/a.mp4" becomes "movies/a.mp4".
			if(videoPath.contains(sdcard))
			{
				videoPath = videoPath.substring(len);
			}
			// videoPath is the video file's path: its folder is meant ("movies/a.mp4" gives "movies")
			if(videoName!=null && videoPath.endsWith(videoName))
			{
				videoPath = videoPath.substring(0, videoPath.length()-videoName.length());
			}
			// Only one trailing separator is removed, so "movies/" becomes "movies".
			if(videoPath.endsWith(File.separator))
			{
				videoPath = videoPath.substring(0, videoPath.length()-1);
			}
		} else
		{
			// An empty path is read by ListListener as the storage root itself.
			videoPath = "";
		}
		PrintUtils.print("search key,path-----"+videoName+","+videoPath);
		// Without a video name nothing is searched and the Handler shows the no-playing alert.
		if(videoName!=null&&!videoName.equals(""))
		{
			// The network search runs on a new thread, and its only link back to the UI is a
			// message to the Handler.
			new Thread()
			{
				@Override
				public void run() {
					boolean isSuccess;
					GetJson getJson = new GetJson();
					System.out.println("搜索字幕");
					// Searches by videoId when one is known, else by name; success needs the call
					// to return true and at least one subtitle name.
					if (!videoId.equals("-1")) {
						isSuccess = getJson.initSrtDataByMID(
								IDatas.WebService.WEB_SRT, videoId) && getJson.getSrtnames().size()!=0;
					} else
					{
						isSuccess = getJson
								.initSrtDataByName(IDatas.WebService.WEB_SRT, videoName) && getJson.getSrtnames().size()!=0;
					}
					if (isSuccess) {
						// names is replaced on the worker thread before SRT_FOUND is sent, so
						// showLoadSub builds its list from the new results.
						names = getJson.getSrtnames();
						handler.sendEmptyMessage(IDatas.Messages.SRT_FOUND);
					} else {
						handler.sendEmptyMessage(IDatas.Messages.NO_SRT_FOUND);
					}
				}
				
			}.start();
		} else
		{
			handler.sendEmptyMessage(IDatas.Messages.NO_PLAYING);
		}
	}
	
	/**
	 * add user's sub
	 */
	private void addSubTitle()
	{
		// Each call replaces the view fields with this dialog's views; initData and openFolder
		// work on them later.
		View view = LayoutInflater.from(context).inflate(R.layout.addsubtitle, null);
        et_subtitle = (EditText) view.findViewById(R.id.et_subtitle);
        btn_broswersub = (Button) view.findViewById(R.id.btn_broswersub);
        previous_path = (LinearLayout) view.findViewById(R.id.previous_path);
        lv_subtitle = (ListView) view.findViewById(R.id.lv_subtitle);
        btn_broswersub.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				PrintUtils.print("broswer srt-------------");
				// Filling the list only on request leaves the browser empty until the button is
				// pressed.
				initData();
			}
		});
		AlertDialog.Builder adbs = new AlertDialog.Builder(context);
		adbs.setTitle(R.string.addsubtitle);
		adbs.setView(view);
		adbs.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
   				// Blank input is ignored; a path that does not exist, or that lacks a
   				// case-insensitive ".srt" ending, brings up an alert instead.
   				String tmp = et_subtitle.getText().toString();
   				if(tmp!=null && !tmp.trim().equals(""))
   				{
   					tmp = tmp.trim();
   					File file = new File(tmp);
   					if(!file.exists())
   					{
   						AlertBuilder.alert(context, R.string.nosrtFoundInThePaht);
   					} else
   					{
   						if(tmp.toLowerCase().endsWith(".srt"))
   						{
   							// Replaces the current subtitles and toasts by isLoadOK; insertSrt
   							// then stores the file even when loading failed, keyed by videoPath
   							// followed by videoName as they are at that moment.
   							playAction.subtitles = new Subtitles(tmp);
   							if(playAction.subtitles.isLoadOK())
   							{
   								Toast.makeText(context, R.string.loadingsub_ok, Toast.LENGTH_LONG).show();
   							} else
   							{
   								Toast.makeText(context, R.string.loadingsub_failed, Toast.LENGTH_LONG).show();
   							}
   							//save to db
   							insertSrt(videoPath + videoName, tmp);
   						} else
   						{
   							AlertBuilder.alert(context, R.string.notsrt);
   						}
   					}
   				}
   			}
   		});
		adbs.setNegativeButton(R.string.cancel, null);
		adbs.create().show();
	}

	/**
	 * Clears the seek flag; after a volume or brightness drag it commits brightnessNow with set,
	 * since onScroll only called setTemp.
	 */
	public void forWardOver()
	{
		isForward = false;
		if(isSetting)
		setup_brightness.set(brightnessNow);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// With touch disabled no seek, volume or brightness change is made.
		if(!playAction.isTouchAble())
		{
			return  super.onScroll(e1, e2, distanceX, distanceY);
		}
		// e1 is where the gesture began and e2 where it is now, so these give total travel, while
		// distanceX and distanceY cover only the step since the last call.
		int x1 = (int) e1.getX();
		int y1 = (int) e1.getY();
		int x2 = (int) e2.getX();
		int y2 = (int) e2.getY();
		// Seek is chosen while no volume or brightness change has happened and the drag is mostly
		// horizontal, has moved at most 100 px vertically, or a seek is already running. Start
		// (500,300), now (650,360): 60 ≤ 150 gives seek, and 150 > 100 asks PlayAction to begin.
		if (!isSetting && (Math.abs(y2 - y1) <= Math.abs(x2 - x1) || Math.abs(y2 - y1) <= 100 || isForward)) {//seek
			moveDisY = 0;
			if(!isForward && Math.abs(x2-x1)>100)
			{
				isForward = playAction.onPrepareForward();
			}
			if(isForward)
			{
				// Marks both the volume and brightness change times as SHOW_OFFSET old while
				// seeking.
				lastVolumeTime = System.currentTimeMillis() - SHOW_OFFSET;
				lastBrightnessTime = lastVolumeTime  ;
				// distanceX is the previous x minus the current x, so the sign is flipped: with
				// width 1280, a 64 px move to the right sends +0.05.
				playAction.forwarding(-distanceX/screenWidth);
				playAction.updateUI();
			}
		} else if (x1 >= voiceStart && x2 >= voiceStart && !isListOpened) {//volume
			isSetting = true;
			moveDisY += distanceY;
			// distanceY is positive when moving up. With height 720 and maxVoice 15, 100 px
			// collected gives 100/720*15 = 2.08, so 2 steps; the volume is kept within 0..maxVoice
			// and the remainder is dropped.
			int change = (int) (moveDisY / screenHeight * maxVoice);
			if (Math.abs(change) >= 1) {
				nowVoice = Math.max(0, Math.min(nowVoice + change, maxVoice));
				// Flag 0 asks AudioManager to show no system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowVoice, 0);
				moveDisY = 0;
			}
			lastVolumeTime = System.currentTimeMillis();
			lastBrightnessTime = lastVolumeTime - SHOW_OFFSET;
			playAction.updateUI();
		} else if (x1 <= lightStart && x2 <= lightStart) {//light
			isSetting = true;
			moveDisY = 0;
			// A full-height upward swipe adds 1.0; 0.5 plus 72 px up on a 720 px screen gives 0.6,
			// kept within 0.1 to 1.0.
			brightnessNow = brightnessNow + (distanceY / screenHeight);
			brightnessNow=Math.max(0.1f, Math.min(brightnessNow, 1.0f));
			lastBrightnessTime = System.currentTimeMillis();
			lastVolumeTime = lastBrightnessTime - SHOW_OFFSET;
			// Only a temporary value is stored here; forWardOver commits it, and setAlpha gets the
			// same value at once.
			setup_brightness.setTemp(brightnessNow);
			playAction.updateUI();
			playAction.setAlpha(brightnessNow);
		}
		// SimpleOnGestureListener's onScroll returns false.
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The tap waits one double-tap timeout; if a second tap arrives first, onDoubleTap removes
		// this message.
		handler.sendEmptyMessageDelayed(SINGLE_TAP, (ViewConfiguration.getDoubleTapTimeout()));
		return false;
	}
	
	/**
     * Asks for confirmation, then downloads the chosen net subtitle and loads it.
     */
    final class ListListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.title)
                    .setMessage(R.string.autoload)
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dg,
                                        int which) {
                                    // The result dialog closes first; the row index comes back
                                    // from the tag set in showLoadSub.
                                    if (dialogaddsub != null) {
                                        dialogaddsub.dismiss();
                                    }
                                    int id = Integer.valueOf(v.getTag()
                                            .toString());
                                    // The URL, file name and folder are read now, before the
                                    // thread starts, and the file is saved as videoName plus
                                    // ".srt" in videoPath.
                                    final String url = IDatas.WebService.SUBTITLE_PATH + names.get(id);
                                    final String srtName = videoName + ".srt";
                                    final String savePath =  videoPath;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // The download runs on a new thread; on success the
                                            // absolute path is built from the storage root,
                                            // videoPath and the name, and srtName and subtitles
                                            // are set on PlayAction from that thread.
                                            boolean downloaded = GetSrt
                                                    .DownloadSrt(url, savePath,
                                                            srtName);// success
                                            if (downloaded) {
                                                handler.sendEmptyMessage(IDatas.Messages.SUCCESS_AUTO_DOWNSRT);
                                                String srtName1 = videoName + ".srt";
                                                String srtPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                        + File.separator + videoPath + File.separator + srtName1;
                                                // An empty videoPath means the storage root, and the
                                                // path is built without the extra separator.
                                                if("".equals(videoPath))
                                                {
                                                	srtPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                            + File.separator + srtName1;
                                                }
                                                PrintUtils.print("download ok---:"+srtPath);
                                                playAction.srtName = srtPath;
                                                playAction.subtitles = new Subtitles(srtPath);
                                            } else {
                                                handler.sendEmptyMessage(IDatas.Messages.FAILURE_AUTO_DOWNSRT);
                                            }
                                        }
                                    }.start();
                                }
                            }).setNegativeButton(R.string.cancel, null).create()
                    .show();
        }
    }
    
    /**
     * Starts the browser at the storage root; when storage is not mounted, filenames stays empty
     * and no adapter or listeners are set. Each call replaces the listeners.
     */
    private void initData() {
    	filenames = new ArrayList<String>() ;
        // getSDCardPath returns the root ending in a separator, or "NOSDCARD".
        path =getSDCardPath();
    	if(!"NOSDCARD".equals(path))
    	{
			filenames = FileBrowserHelper.getFileNamesByPath(path);
			PrintUtils.print("filenames:"+filenames);
			adapter = new ListViewAdapter(context);
			lv_subtitle.setAdapter(adapter);
			et_subtitle.setText(path);
		
			previous_path.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Goes up one level by cutting at the last separator, so "/sdcard/movies/subs"
					// becomes "/sdcard/movies"; it stops once path plus a separator equals the
					// root, as "/sdcard" does with "/sdcard/".
					if(!(path + File.separator).equals(getSDCardPath()))
					{
						path = path.substring(0, path.lastIndexOf(File.separator));
						openFolder(path);
					}
				}
			});
			
			lv_subtitle.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					PrintUtils.print("you clicked:"+position);
					// A folder entry is opened, adding a separator unless path already ends with
					// one; a file entry puts its full path into the text field for OK to load.
					if(position<FileBrowserHelper.videoPosition)
					{
						String folderName = filenames.get(position);
						if(path.endsWith(File.separator))
						{
							path = path + folderName;
						} else
						{
							path = path + File.separator + folderName;
						}
						openFolder(path);
					} else
					{
						String srtName = filenames.get(position);
						String temp = path;
						if(!temp.endsWith(File.separator))
						{
							temp  = temp + File.separator;
						}
						String srtPath = temp + srtName;
						PrintUtils.print("path:"+srtPath);
						et_subtitle.setText(srtPath);
					}
				}
			});
    	}
	}
    
    /**
     * Checks the mount state first, so the root path is returned only when external storage is
     * mounted.
     */
    private String getSDCardPath() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator
				: "NOSDCARD";
	}
    
    /**
     * Needs the adapter created by initData; the adapter reads the filenames field, so replacing
     * it and notifying refreshes the list.
     */
    private void openFolder(String path)
	{
		PrintUtils.print("folder now:"+path);
		et_subtitle.setText(path);
		filenames = FileBrowserHelper.getFileNamesByPath(path);
		adapter.notifyDataSetChanged();
	}
	 /**
  * add or update the srt path of a movie
  */
private void insertSrt(String vpathandname ,String srtpath)
{
	// The table is created if needed on every call; a video whose non-empty path is already stored
	// gets an update, any other gets an insert, and exceptions from either are ignored.
	String createTable = "create table IF NOT EXISTS  t_load_srt (vpathandname nvarchar(200),srtpath nvarchar(200))";
	 db.execSQL(createTable);
     if(!isSrtExist(vpathandname))
     {
    	 ContentValues cv = new ContentValues();
   	  	 cv.put("vpathandname", vpathandname);
   	  	 cv.put("srtpath", srtpath);
   	  	 try {
			db.insert("t_load_srt", null, cv);
		} catch (Exception e) {
		}
     } else
     {
    	 ContentValues cv = new ContentValues();
   	  	 cv.put("srtpath", srtpath);
   	  	 try {
			db.update("t_load_srt", cv, "vpathandname=?", new String[] { vpathandname });
		} catch (Exception e) {
		}
     }
}

// whether a subtitle path is stored for the video
private boolean isSrtExist(String vpathandname)
{
	// Keeps the srtpath of the last matching row; a failed query returns false, and a row with an
	// empty srtpath counts as not stored.
	Cursor c = null;
	String srtpath="";
	try {
		c = db.query("t_load_srt", new String[] { "srtpath" }, "vpathandname=?", new String[] { vpathandname }, null, null, null);
		  while (c.moveToNext()) {
              	srtpath = c.getString(c.getColumnIndex("srtpath"));
          		}
	} catch (Exception e) {
		PrintUtils.printError(e);
		return false;
	} finally
	{
		c.close();
	}
	PrintUtils.print("-----------get:"+vpathandname+","+srtpath);
	return !"".equals(srtpath);
}
	
	/**
	 * Lists the browsed folder from the outer filenames field at each call, so a folder opened
	 * with openFolder shows after notifyDataSetChanged.
	 */
	private  class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		
		public ListViewAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return filenames.size();
		}

		@Override
		public Object getItem(int position) {
			return filenames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.lv_open_item, null);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.file_icon);
			TextView tv_filename = (TextView) view.findViewById(R.id.tv_open_filename);
			tv_filename.setText(filenames.get(position));
			// Icons follow the same split as the click handler: positions below videoPosition are
			// folders, the rest are subtitle files.
			if(position<FileBrowserHelper.videoPosition)
			{
				iv_icon.setBackgroundResource(R.drawable.folder_icon);
			} else
			{
				iv_icon.setBackgroundResource(R.drawable.srt_icon);
			}
			return view;
		}
	}
}
