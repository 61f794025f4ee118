/*
 * Runs the player's home screen. After the welcome animation finishes, it shows either the local
 * video list or the online video pages, and it switches pages by hiding every view in visibles and
 * then showing one. Background threads fetch list pages, rank lists, update results and downloads,
 * and report back only through handler messages, so views are only touched on the UI thread.
 * Download rows live in five parallel lists that are loaded from the download table and updated by
 * progress messages, while DownloadEngine's static maps record which URLs are running. Each page's
 * init method must run before that page is shown, and the bottom bar swaps its listener between
 * local and online modes.
 */
package com.galnetra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gdata.client.youtube.YouTubeQuery;
import com.google.gdata.data.youtube.VideoEntry;
import com.galnetra.business.AppUpdate;
import com.galnetra.business.FileBrowserHelper;
import com.galnetra.business.PageHandler;
import com.galnetra.business.PhbAdapter;
import com.galnetra.business.UpdateControl;
import com.galnetra.business.VideoEntryUtil;
import com.galnetra.business.YoutubePageMerger;
import com.galnetra.config.BuildConfig;
import com.galnetra.config.IDatas;
import com.galnetra.download.DownloadEngine;
import com.galnetra.download.DownloadProgressListener;
import com.galnetra.download.DownloadThread;
import com.galnetra.download.FileDownload;
import com.galnetra.player.HttpServer.ConnectionChangeReceiver;
import com.galnetra.player.HttpServer.ServerManager;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.MobileMng;
import com.galnetra.tools.NetUtils;
import com.galnetra.tools.PlayRegulate;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.Value;
import com.galnetra.tools.WifiState;
import com.galnetra.widget.BannerControll;
import com.galnetra.widget.ContentPage;
import com.galnetra.widget.FileBrowser;
import com.galnetra.widget.HistoryTool;
import com.galnetra.widget.HorizontalControl;
import com.galnetra.widget.Loc_list;
import com.galnetra.widget.SearchControll;
import com.galnetra.widget.ShowHint;
import com.galnetra.widget.netView;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Main extends Activity {
	/**
	 * Window in milliseconds for the double press in quit(): a second press within 3000 ms of the
	 * first exits.
	 */
	private static final long clickOffset = 3000;
	/**
	 * Set in onCreate only when the display is exactly 1920x1080 in either orientation, and read
	 * through the static is1080p().
	 */
	private static boolean is1080p=false;
	private BannerControll banner_top;// 横幅(最上方)
	
	private BannerControll banner_rank;// 横幅(最上方)
	/**
	 * Filled only for a Chinese locale. Otherwise youtubepage_rank is used, and
	 * selectJson_ranklist picks between the two by checking this array for null.
	 */
	private PageHandler[] mJsonpage_rank;// 排行榜的播放器列表
	private YoutubePageMerger[] youtubepage_rank;//Youtube排行榜
	private BannerControll banner_manual;// 手动播放横幅
	private BannerControll banner_localvideo;
	private HorizontalControl control_bottom;
	private BannerControll banner_history;

	/**
	 * One page per row of mark, indexed by netVideoPostion. Each page fetches its data once, when
	 * its URL is first set.
	 */
	private PageHandler[] mJsonpage;// 播放器列表
	private PhbAdapter phbAdapter;// 排行榜适配器
	private netView mNetview;// 视图展示
	private UpdateControl uc;
	private HistoryTool ht;
	/* 多个画面 */
	private RelativeLayout layout_openmanual;// 手动播放
	private RelativeLayout layout_localvideo;// 显示本地视频
	private RelativeLayout layout_videolist;
	private RelativeLayout layout_ranklist;
	private RelativeLayout layout_content;// 显示具体内容
	private RelativeLayout layout_history;// 历史记录
	private RelativeLayout layout_search;// 搜索列表
	private RelativeLayout layout_download;// 下载列表
	/**
	 * Every entry is cast to View and hidden by setVisiblesGone. Entries are added as pages are
	 * built, so unbuilt pages are absent. initLocalVideo and initHistory add their views on each
	 * call, so a view can appear more than once, and hiding it twice has no further effect.
	 */
	private ArrayList<Object> visibles = new ArrayList<Object>();// 所有画面的容器
	private TextView tv_localfresh;// 本地视频刷新资源
	private ListView listview;
	private Loc_list lv_localvideo;
	private ProgressDialog pd;
	private FileBrowser fileBrowser;
	private SampleListener clickListener = new SampleListener();// 网络视频列表横幅监听
	private SampleListenerBottom bottomclickListener = new SampleListenerBottom();// 横幅监听
	private SampleListenerBottomLoc bottomclickListenerLoc = new SampleListenerBottomLoc();// 横幅监听
	private SampleListenerHistory clickListenerHistory = new SampleListenerHistory();// 历史记录网络视频列表监听
	private SampleListener_rank clickListener_rank = new SampleListener_rank();// 排行榜页面
	private ShowHint hint;
	
	public SearchControll search;
	/**
	 * True while the online pages and their bottom bar are active. onKeyDown uses it to choose
	 * which bottom listener handles Back.
	 */
	private boolean netOrLoc = true;
	private TextView streaming;
	BannerControll controll;
	ListView lv_download;
	MyAdapter downloadAdapter;
	/**
	 * iposition is the rank tab being loaded. mposition records the tab last chosen on either
	 * page.
	 */
	private int iposition;
	private int mposition;
	private Value<String> lastopen;
	private String scan;
	private Value<String> lastscan;
	private Value<String> scanpath;
	private Value<String> scansub;
	/**
	 * Passed to the file browser. While it is false, folder navigation stores the path in
	 * lastopen; while true, in lastscan.
	 */
	boolean isjustfold = false;
	/**
	 * 判断退出的变量
	 */
	private long firstClickBack;// 退出程序
	/**
	 * 判断初始化，退出步骤需要的
	 */
	private boolean isPlayOver = false;//软件动画是否完成
	private Value<String> isfirst;
	
	/**
	 * Set by initNetOrLoc and read once by toNetOrLoc after the welcome ends.
	 */
	private int initStatus;//初始化情况，0-完全未初始化，1-登入初始化本地，2-登入初始化网络
	/**
	 * Private message codes for handler. They share one switch with the IDatas.Messages codes and
	 * 1111, so all of these values must differ.
	 */
	private static final int VIDEODETAILED =-10;
	private static final int NETVIDEO = 4097;
	private static final int RANKVIDEO = 4098;
	private static final int NETERROR = 4099;
	private static final int RAK_NETERROR = 4100;
	/**
	 * 压入类型
	 */
	private Value<String> setup_inwhich;
	/**
	 * Selected online tab. The mThread constructor sets it on the UI thread before the thread
	 * starts, and the NETVIDEO case and GalleryListener read it.
	 */
	private int netVideoPostion = 0;
	/**
	 * Longer side of the display, so it holds the landscape width whatever the orientation at
	 * start.
	 */
	private int screenWidth;
	private boolean isNetVideoInit=false;
	public Handler handler;
	/**
	 * Lets toNetOrLoc run its body only once, and tells initLocalVideo the welcome has already
	 * ended.
	 */
	private boolean isToNetOrLoc;
	/**
	 * Each row is {query key, banner label}. The key goes into the list URL built in mThread and
	 * is passed as the type to ContentPage.
	 */
	private String mark[][];
	private String mark_rank[][];
	
	private ConnectionChangeReceiver connectionChangeReceiver;
	private Welcome welcome;
	/**
	 * 0 means nothing pending, 1 means a progress dialog is pending, and NETERROR or RAK_NETERROR
	 * means that error dialog is pending. toNetOrLoc replays it once the welcome ends.
	 */
	private int currentNetWorkStatus; 
	//播放页面初始化完成监听set listener,
	ContentPage.OnCompletionListener  listener=new ContentPage.OnCompletionListener(){

			@Override
			public void onCompletion() {
				if(cp!=null&&cp.isGetNetData!=null)
				{
					if(!cp.isGetNetData)
					{
						return;
					}
				}
				handler.sendEmptyMessage(VIDEODETAILED);
			}
		};
	/**
	 * Latest content page. It is replaced on every list or gallery click.
	 */
	private ContentPage cp;
	/**
	 * downloadSizes, fileSizes, names, savePaths and urls are parallel lists. The entry at one
	 * index in each describes the same download, so every add and remove must touch all five at
	 * the same position.
	 */
	private ArrayList<Long> downloadSizes=new ArrayList<Long>();
	private ArrayList<Long> fileSizes=new ArrayList<Long>();
	private ArrayList<String> names=new ArrayList<String>();
	private ArrayList<String> savePaths=new ArrayList<String>();
	private ArrayList<String> urls=new ArrayList<String>();
	public static boolean is1080p() {
		return is1080p;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DateBase.Init(this.getApplicationContext());
		// serverManager is static on PlayAction, so one instance serves every Main. A failed
		// construction is only logged and leaves it null, so the next onCreate tries again.
		if(PlayAction.serverManager==null){
			try {
				PrintUtils.print("creating serverManager");
				PlayAction.serverManager = new ServerManager(this);
				PrintUtils.print("creating serverManager OK");
			} catch (Exception e) {
				PrintUtils.print("creating serverManager Failed");
			}
		}
		AudioManager mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Asks for transient music focus with no listener, so a later loss of focus is not
		// reported here.
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		connectionChangeReceiver=new ConnectionChangeReceiver(this);
		// Paired with the unregister in onDestroy.
		registerReceiver(connectionChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onCreate(savedInstanceState);
		// Default brightness 0.8. The stored value is applied again in onResume and in
		// initLocFromSetup.
		setup_brightness= Value.newValue("setup_brightness", 0.8f);
		PlayRegulate.setBrightness(this, setup_brightness.get());
		Window myWindow = this.getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN 
		 ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		welcome=new Welcome(this);
		// Runs when the welcome animation ends. isPlayOver must be set before toNetOrLoc so that
		// messages arriving from then on show their dialogs at once instead of being parked.
		welcome.setOnCompletionListener(new Welcome.OnWelcomeCompletionListener(){

			@Override
			public void onCompletion() {
				isPlayOver=true;
				toNetOrLoc();

				PrintUtils.print("开启软件动画结束："+isPlayOver);
			}});
		Display display = getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();
		int width=display.getWidth();
		// A 1080x1920 portrait screen also counts; 1920x1200 does not.
		if((width==1920&&height==1080)||(width==1080&&height==1920)){
			is1080p=true;
		}else{
			is1080p=false;
		}
		// For example, a 720x1280 portrait display gives screenWidth 1280.
		if(width>height){
			screenWidth=width;
		}else{
			screenWidth=height;
		}
		
		PrintUtils.print("屏幕的宽度为："+screenWidth);
		// Must run before initNetOrLoc, because initNetVideo calls selectJson, which sends through
		// handler.
		initHandler();
		/**
		 * 把用得到的页面压入到列表中
		 */
		layout_content = (RelativeLayout) findViewById(R.id.layout_content);
		visibles.add(layout_content);
		DateBase.Init(this.getApplicationContext());
		ht = new HistoryTool(this, new HistoryListener());
		// Starts the background update check, which waits for the welcome before posting its
		// result.
		LoginAct.UpdateGlobalSettingsFromServer_Threaded(this);
		isUpdate();
		initOpenManual();
		initNetOrLoc();
	}

	

	@Override
	protected void onDestroy() {
		// connectionChangeReceiver is cleared after unregistering so a second pass does not
		// unregister it again. Any exception from unregistering is ignored.
		try {
			if (connectionChangeReceiver != null) {
				this.unregisterReceiver(connectionChangeReceiver);
				connectionChangeReceiver = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();

	}
	/**
	 * 从设置页面进入本地视频列表
	 */
	public void initLocFromSetup(){
		PrintUtils.print("---initLocFromSetup()");
		initLocalVideo();
		setVisiblesGone();
		layout_localvideo.setVisibility(View.VISIBLE);
		control_bottom.setVisibility(View.VISIBLE);
		PlayRegulate.setBrightness(this, setup_brightness.get());
	}
	public void initHandler() {
		// Created on the thread running onCreate, so handleMessage runs on the UI thread. Every
		// background thread here reaches the views only through this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NETVIDEO:
					// mThread has already filled this page before sending NETVIDEO.
					mNetview.SetJsonPage(mJsonpage[netVideoPostion]);
					break;
				case RANKVIDEO:
					// The background rank thread has swapped the adapter's page, so the adapter
					// and a fresh click listener are set again here.
					listview.setAdapter(phbAdapter);
					listview.setOnItemClickListener(new ListViewPhbListener());
					break;
				case NETERROR:
				case RAK_NETERROR:
					if(isPlayOver){
						showNetErrorDialog(msg.what);
					}else{
						// 动画结束后再提示
						currentNetWorkStatus=msg.what;
					}
					break;
				// During the welcome, 1 is recorded so toNetOrLoc shows the progress dialog later.
				case IDatas.Messages.PD_START:// pd-start
					PrintUtils.print("--------pd start");
					if(isPlayOver){
						showPro();
					}else{
						currentNetWorkStatus=1;
					}
					break;
				case IDatas.Messages.PD_DISMISS:// pd-stop
					PrintUtils.print("--------pd stop");
					// Only a pending NETERROR survives a dismiss. Any other pending status,
					// including 1 and RAK_NETERROR, is reset to 0.
					disPro();
					if(currentNetWorkStatus!=NETERROR){
						currentNetWorkStatus=0;
					}
						
					break;
				// It is sent when a content page has finished
				// loading, and shows that page over the hidden ones.
				case VIDEODETAILED:
					setVisiblesGone();
					layout_content.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
					break;
				case 1111:
					// Sent by the download listener with the message text in msg.obj.
					Toast.makeText(Main.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case IDatas.Messages.DOWNLOAD_UPDATE_PRO:
					Bundle bundle = msg.getData();
					// Example: size 5 MB with max 10 MB updates both lists. A max of 0 keeps the
					// previous total, which starts at the placeholder 100. Once size reaches the
					// stored total, the row leaves all five lists.
					Long size = bundle.getLong("size");
					Long max = bundle.getLong("max");
					String url = bundle.getString("url");
					if (urls.contains(url)) {
						downloadSizes.set(urls.indexOf(url), size);
						if (max != 0)
							fileSizes.set(urls.indexOf(url), max);
						if (size >= fileSizes.get(urls.indexOf(url))) {
							// Every removal here looks up its index through urls.indexOf(url), so
							// urls must be removed last. Removing it earlier would make the
							// remaining lookups return -1.
							downloadSizes.remove(urls.indexOf(url));
							fileSizes.remove(urls.indexOf(url));
							names.remove(urls.indexOf(url));
							savePaths.remove(urls.indexOf(url));
							urls.remove(urls.indexOf(url));
						}
					}
					// downloadAdapter exists here because every shown call to download() comes
					// after initDownload().
					downloadAdapter.notifyDataSetChanged();
					break;
				case IDatas.Messages.DOWNLOAD_ERROR:
					Toast.makeText(Main.this, R.string.downloaderror, Toast.LENGTH_LONG).show();
					break;
				
				case IDatas.Messages.DOWNLOAD_DELETE_OVER:
					Toast.makeText(Main.this, R.string.delete_over, Toast.LENGTH_LONG).show();
					break;
				case IDatas.Messages.UPGRADE:
					// UPGRADE and NOUPGRADE come from the isUpdate thread, which sends the
					// checkUpdate result as the message code.
					uc.showUpgradeMsg(Main.this);
					break;
				case IDatas.Messages.NOUPGRADE:
					uc.showNoUpgradeMsg(Main.this);
					break;
				}
			}
		};
	}

	public void showPro() {
		// A new dialog is made on each call and replaces pd, so disPro dismisses only the most
		// recent one.
		pd = new ProgressDialog(this);
		pd.setTitle(R.string.title);
		pd.setMessage(getResources().getString(R.string.getingNetData));
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		});
	}

	public void disPro() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	public void showNetErrorDialog(final int error_source) {
		// If the network is down, the dialog says it is unavailable. If it is up, the failure is
		// reported as no data.
		int message = R.string.networkUnavailable;
		if (NetUtils.isNetworkAvailable(this)) {
			message = R.string.nodatainser;
		}
		new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(
				message).setIcon(R.drawable.ic_launcher).setPositiveButton(
				R.string.tryagain, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrintUtils.print("error_source="+error_source);
						// Retry reloads the list that failed: the current online tab for NETERROR,
						// or the current rank tab for RAK_NETERROR.
						if(error_source==NETERROR){
							selectJson(netVideoPostion);
						}
						if(error_source==RAK_NETERROR){
							selectJson_ranklist(iposition);
						}
					}
				})
				.setNeutralButton(R.string.toloclist,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Switches to local mode and builds the local page in place of the
								// failed online one.
								netOrLoc = false;
								initLocalVideo();
								setVisiblesGone();
								layout_localvideo.setVisibility(View.VISIBLE);
								control_bottom.setVisibility(View.VISIBLE);
							}
						}).setNegativeButton(R.string.cancel, null)
					
						.show();
	}
	/**
	 * 检查更新
	 */
	public void isUpdate() {
		// uc is created on the UI thread before the worker starts, so handler can use it for the
		// upgrade dialogs.
		uc = new UpdateControl();

		new Thread(new Runnable() {
			public void run() {
				
				WifiState wifiState=new WifiState(Main.this);
				//网络未连接时不联网检查更新
				if(!wifiState.isConnected()){
					 
				}else{
					int isUpdate=new AppUpdate(Main.this).checkUpdate(false);
					// Polls every 500 ms so the upgrade prompt appears only after the welcome. The
					// checkUpdate result becomes the message code, and handler acts on it only
					// when it equals one of its case labels.
					while(!isPlayOver){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					handler.sendEmptyMessage(isUpdate);
				}
				
			}
		}).start();

	}
	/**
	 * Assigned in onCreate before any read.
	 */
	private Value<Float> setup_brightness;
	
	private void initNetOrLoc(){
		// setup_inwhich holds "loc", "net" or anything else. Anything else (the value passed here
		// is "first") leaves initStatus 0, so toNetOrLoc asks the user.
		setup_inwhich = Value.newValue("setup_inwhich", "first");
		// With online video disabled, local mode is forced whatever was stored.
		if(BuildConfig.DISABLE_ONLINE_VIDEO()){
			setup_inwhich.set("loc");
		}
		if ("loc".equals(setup_inwhich.get())) {
			initStatus=1;
			netOrLoc = false;
			initLocalVideo();
			layout_localvideo.setVisibility(View.VISIBLE);
			control_bottom.setVisibility(View.VISIBLE);
			
		} else if ("net".equals(setup_inwhich.get())) {
			initStatus=2;
			netOrLoc = true;
			initNetVideo();
			layout_videolist.setVisibility(View.VISIBLE);
			control_bottom.setVisibility(View.VISIBLE);
		}else{
			initStatus=0;
		}
	}
	public void toNetOrLoc(){
		// Runs once, after the welcome. Case 1 releases the local list's messages, case 2 replays
		// a parked status, and the default case asks which mode to use.
		if(!isToNetOrLoc){
			isToNetOrLoc=true;
		switch (initStatus) {
		case 1:
			//本地播放
			if(lv_localvideo!=null)
			lv_localvideo.setWelcomeOver();
			break;
		case 2:
			//网络播放
			switch (currentNetWorkStatus) {
			case 1:
				showPro();
				break;
			case NETERROR:
			case RAK_NETERROR:
				showNetErrorDialog(currentNetWorkStatus);
				break;
			default:
				break;
			}
			// The parked status is consumed whichever branch ran.
			currentNetWorkStatus=0;
			break;
		default:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setIcon(R.drawable.ic_launcher);
			 ab.setTitle(R.string.choice)
			 .setMessage(R.string.msg)
			 .setPositiveButton(R.string.local,
			 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 netOrLoc = false;
			 // The choice is written to setup_inwhich, which initNetOrLoc reads, so the dialog
			 // only appears while no mode is stored.
			 setup_inwhich.set("loc");
			 initLocalVideo();
			 layout_localvideo.setVisibility(View.VISIBLE);
			 control_bottom.setVisibility(View.VISIBLE);
			 }
			 }).setNegativeButton(R.string.netplay,
			 new DialogInterface.OnClickListener() {
			
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 netOrLoc = true;
				 setup_inwhich.set("net");
				 initNetVideo();
				 layout_videolist.setVisibility(View.VISIBLE);
				 control_bottom.setVisibility(View.VISIBLE);
			 }
			 }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			 @Override
			 public void onCancel(DialogInterface dialog) {
			 // Cancelling the mode choice closes the activity.
			 finish();
			 }
			 }).show();
			break;
		}
	}

		
	}
	
	public void initSearch() {
		// Called only while layout_search is null, so the search page is built once.
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		visibles.add(layout_search);
		search = new SearchControll(Main.this);
	}

	/**
	 * 手动打开视频源文件 两个textview 实现路径的显示和打开文件操作
	 */
	public void initOpenManual() {
		// Builds the manual-open page hidden. Its file browser opens at lastopen, and "/mnt" is
		// passed as the default for each path value.
		layout_openmanual = (RelativeLayout) findViewById(R.id.layout_openmanual);
		visibles.add(layout_openmanual);
			layout_openmanual.setVisibility(View.GONE);
		
		banner_manual = (BannerControll) findViewById(R.id.banner_controll_openmanual);
		banner_manual.setIcon(R.drawable.dockbar_ico_manualopen);
		banner_manual.setTextSize(15);
		banner_manual.clean();
		banner_manual.addIcon();
		banner_manual.addItem(getResources().getString(R.string.manualopen));
		banner_manual.addEndl();
		streaming = (TextView)findViewById(R.id.tv_openmanual);
		streaming.setText(getResources().getString(R.string.inputurl));
		// The stream text view shares onrefreshclick with the local refresh view; the listener
		// tells them apart by view id.
		streaming.setOnClickListener(new onrefreshclick());
		
		scanpath=Value.newValue("scanpath","/mnt");
		lastopen=Value.newValue("lastopen", "/mnt");
		lastscan=Value.newValue("lastscan","/mnt");
		scansub=Value.newValue("scansub","false");
		fileBrowser = (FileBrowser) this.findViewById(R.id.filebrowser);
		isjustfold = false;
		fileBrowser.show(lastopen.get(), isjustfold);
		fileBrowser.setOnClickListener(new onlocalfileclick());
		layout_openmanual.setVisibility(View.GONE);
		}

	/**
	 * 初始化本地视频视图
	 */
	public void initLocalVideo() {
		// Rebuilt on every call: the layout is registered again, the list is reloaded from SQLite,
		// and the banner and bottom bar are recreated.
		layout_localvideo = (RelativeLayout) findViewById(R.id.layout_localvideo);
		visibles.add(layout_localvideo);
		lv_localvideo = (Loc_list) findViewById(R.id.lv_localvideo);
		lv_localvideo.setCheckBox(Main.this);
		// When the welcome is already over, the list is told at once. Otherwise toNetOrLoc does it
		// when the welcome ends.
		if (isToNetOrLoc)// the welcome is over: show the list's messages at once
			lv_localvideo.setWelcomeOver();
		lv_localvideo.getDatefromSqlite();
		//show banner
		banner_localvideo = (BannerControll) findViewById(R.id.banner_controll_top_loc);
		banner_localvideo.setIcon(R.drawable.dockbar_ico_local);
		banner_localvideo.setTextSize(15);
		banner_localvideo.clean();
		banner_localvideo.addIcon();
		banner_localvideo.addItem(getResources().getString(R.string.local));
		banner_localvideo.addEndl();
		//show controlbar
		control_bottom = (HorizontalControl) findViewById(R.id.banner_controll_bottom);
		control_bottom.setScreenWidth(screenWidth);
		control_bottom.setTextSize(13);
		control_bottom.clean();
		// The order of items fixes the indices that SampleListenerBottomLoc switches on: 0 list, 1
		// manual open, 2 history, 3 online, 4 setup, 5 exit.
		control_bottom
				.addItem(getResources().getString(R.string.Update_List), R.drawable.dockbar_ico_local);
		control_bottom
				.addItem(getResources().getString(R.string.manualopen), R.drawable.dockbar_ico_manualopen);
		control_bottom
				.addItem(getResources().getString(R.string.history), R.drawable.dockbar_ico_history);
		control_bottom.addItem(getResources().getString(R.string.netplay), R.drawable.dockbar_ico_net);
		control_bottom.addItem(getResources().getString(R.string.setup),R.drawable.dockbar_ico_set,true);
		control_bottom.addItem(getResources().getString(R.string.exit),R.drawable.dockbar_ico_exit,true);
		control_bottom.addEndl();
		control_bottom.SetHot(0);
		// The local-mode listener replaces any online one; showNetViewBottom swaps it back.
		control_bottom.setOnClickListener(bottomclickListenerLoc);
		//click local video listview
		lv_localvideo.setOnClickListener(new onlocalvideoclick());
		
			tv_localfresh = (TextView) findViewById(R.id.tv_localvide_refresh);
			tv_localfresh.setText(getResources().getString(R.string.refreshloc));
			tv_localfresh.setOnClickListener(new onrefreshclick());
		
	}

	public void initRankList() {
		
			layout_ranklist = (RelativeLayout) findViewById(R.id.layout_ranklist);
			visibles.add(layout_ranklist);
			boolean isChinese ="zh".equals(Locale.getDefault().getLanguage());
			if (isChinese) {
				mark_rank = new String[4][2];
			}else{
				mark_rank = new String[3][2];
			}
			mark_rank[0][0] = "hits";
			mark_rank[0][1] = getString(R.string.hits);
			mark_rank[1][0] = "rating";
			mark_rank[1][1] = getString(R.string.rating);
			mark_rank[2][0]="time";
			mark_rank[2][1]=getString(R.string.time);
			if (isChinese) {
				mark_rank[3][0] = ("effect");
				mark_rank[3][1] = getString(R.string.effect);
			}
			
			if (isChinese) {
				mJsonpage_rank = new PageHandler[4];
				for (int i = 0; i < mJsonpage_rank.length; i++) {
					mJsonpage_rank[i] = new PageHandler();
				}
			}else{
				youtubepage_rank=new YoutubePageMerger[3];
				for (int i = 0; i < youtubepage_rank.length; i++) {
					// Each YouTube page is given its order key, for example "rating" for tab 1.
					youtubepage_rank[i] = new YoutubePageMerger(mark_rank[i][0]);
				}
			}
			banner_rank = (BannerControll) findViewById(R.id.banner_controll_ranklist);
			banner_rank.setIcon(R.drawable.test_icon);
			banner_rank.setTextSize(18);
			banner_rank.clean();
			banner_rank.addIcon();
			for (int i = 0; i < mark_rank.length; i++) {
				banner_rank.addItem(mark_rank[i][1]);
			}
			banner_rank.addEndl();
			banner_rank.setOnClickListener(clickListener_rank);
			listview = (ListView) findViewById(R.id.listView_ranklist);
			// The adapter must exist before selectJson_ranklist, because showInfo writes labels
			// into it. It starts on tab 0.
			if (isChinese) {
				phbAdapter = new PhbAdapter(Main.this, mJsonpage_rank[0]);
			}else{
				phbAdapter = new PhbAdapter(Main.this, youtubepage_rank[0]);
			}
			selectJson_ranklist(0);
		
		
	}

	public void initNetVideo() {
		// isNetVideoInit keeps this body from running twice. A Chinese locale gets four server
		// categories, and other locales get a single YouTube tab.
		if(!isNetVideoInit){
			layout_videolist = (RelativeLayout) findViewById(R.id.layout_videolist);
			visibles.add(layout_videolist);
			boolean isChinese ="zh".equals(Locale.getDefault().getLanguage());
			if (isChinese) {
				mark = new String[][] { { "video", getString(R.string.diany) },
						{ "trailers", getString(R.string.pianh) },
						{ "short", getString(R.string.duanp) },
						{ "demo", getString(R.string.yans) } };
			}else{
				mark = new String[][] { { "youtube", "Youtube"} };
			}

			mNetview = (netView) findViewById(R.id.netView);
			mNetview.setOnGalleryClickListener(new GalleryListener());

			banner_top = (BannerControll) findViewById(R.id.banner_controll);
			banner_top.setIcon(R.drawable.test_icon);
			banner_top.setTextSize(18);
			banner_top.clean();
			banner_top.addIcon();
			mJsonpage = new PageHandler[mark.length];
			for (int i = 0; i < mark.length; i++) {
				mJsonpage[i] = new PageHandler();
				banner_top.addItem(mark[i][1]);
			}

			banner_top.addEndl();

			banner_top.setOnClickListener(clickListener);

			// Starts loading tab 0. The bottom bar then switches to online mode, and the list
			// stays hidden until the caller shows it.
			selectJson(0);

			showNetViewBottom();
			layout_videolist.setVisibility(View.GONE);
		isNetVideoInit=true;
		}

	}

	/**
	 * 显示网络视频的底部横条
	 */
	private void showNetViewBottom() {
		// The order of items fixes the indices SampleListenerBottom switches on: 0 list, 1 rank, 2
		// search, 3 history, 4 local, 5 setup, 6 exit. The bar is also added to visibles on each
		// call.
		control_bottom = (HorizontalControl) findViewById(R.id.banner_controll_bottom);
		visibles.add(control_bottom);
		control_bottom.setScreenWidth(screenWidth);
		control_bottom.setTextSize(13);
		control_bottom.clean();
		control_bottom
				.addItem(getResources().getString(R.string.Update_List), R.drawable.dockbar_ico_net);
		control_bottom.addItem(getResources().getString(R.string.top), R.drawable.dockbar_ico_top);
		control_bottom
				.addItem(getResources().getString(R.string.search), R.drawable.dockbar_ico_search);
		control_bottom
				.addItem(getResources().getString(R.string.history), R.drawable.dockbar_ico_history);
		control_bottom.addItem(getResources().getString(R.string.local), R.drawable.dockbar_ico_local);
		control_bottom.addItem(getResources().getString(R.string.setup),R.drawable.dockbar_ico_set,true);
		control_bottom.addItem(getResources().getString(R.string.exit),R.drawable.dockbar_ico_exit,true);
		control_bottom.addEndl();
		control_bottom.SetHot(0);
		control_bottom.setOnClickListener(bottomclickListener);
	}

	public void initHistory() {
		// Runs on every history tab press and registers the layout and hint again. In ht.init,
		// true selects the history tab and false the store tab, matching SampleListenerHistory.
		layout_history = (RelativeLayout) findViewById(R.id.history);
		visibles.add(layout_history);
		layout_history.setVisibility(View.GONE);
		banner_history = (BannerControll) findViewById(R.id.banner_controll_history);
		banner_history.setIcon(R.drawable.test_icon);
		banner_history.setTextSize(12);
		banner_history.clean();
		banner_history.addIcon();
		banner_history.addItem(getString(R.string.history));
		banner_history.addItem(getString(R.string.mystores));
		banner_history.SetHot(0);
		banner_history.addEndl();
		banner_history.setOnClickListener(clickListenerHistory);

		ht.init(true);
		hint = (ShowHint) findViewById(R.id.showhint);
		visibles.add(hint);
		hint.setFocusable(true);
		PrintUtils.print("----showhint finish");
	}

	/**
	 * 网络视频需要用到的，点击后内容的变化
	 * 
	 * @param position
	 */
	private void selectJson(int position) {
		// PD_START goes out before the thread starts, so a fast PD_DISMISS from it cannot come
		// first. The mThread constructor sets netVideoPostion synchronously.
		mposition = position;
		handler.sendEmptyMessage(IDatas.Messages.PD_START);
		banner_top.SetHot(position);
		new mThread(position).start();
	}

	/**
	 * 文件浏览器点击监听
	 */
	public class onlocalfileclick implements FileBrowser.OnClickListener {

		@Override
		public void onlistViewclick(int position) {
			// A folder is opened and remembered. A file is played as a one-entry list whose name
			// is the last path segment, for example "/mnt/sdcard/a.mp4" gives "a.mp4".
			String path = fileBrowser.getfilepath(position);
			if (FileBrowserHelper.IsDirectory(path)) {
				fileBrowser.openFolder(path, isjustfold);
				if (!isjustfold) {
					lastopen.set(path);
					PrintUtils.print("lastopen.get"+lastopen.get());
				}else{
					lastscan.set(path);
					PrintUtils.print("lastscan.get()"+lastscan.get());
				}
			} else {

				Intent intent = new Intent();
				List<Map<String, String>> videoInfos = new ArrayList<Map<String, String>>();
				Map<String, String> videoInfo = new HashMap<String, String>();
				String[] strings = path.split("/");
				videoInfo.put("name", strings[strings.length - 1]);
				videoInfo.put("path", path);
				videoInfos.add(videoInfo);
				intent.putExtra("position", 0);
				intent.putExtra("isFromNet", false);
				intent.putExtra("videoInfo", (Serializable) videoInfos);
				intent.setClass(Main.this, PlayAction.class);
				// Request code 1 routes the player's result to onActivityResult.
				startActivityForResult(intent, 1);

			}
		}

		@Override
		public void onbtnClick(int code) {
			String path = fileBrowser.getcurrentpath();
			if (100000 == code) {// 扫描
				// Only the browser's flag changes; the field isjustfold keeps its value. The
				// current folder is stored in scanpath and scanned into the local list, using
				// Loc_list.scansub for subfolders.
				fileBrowser.setisjustfold(true);
				scanpath.set(path);
				initLocalVideo();
				lv_localvideo.setfold(path, Loc_list.scansub.get());
				setVisiblesGone();
				layout_localvideo.setVisibility(View.VISIBLE);
				control_bottom.setVisibility(View.VISIBLE);
			} else if (100001 == code) {// 退出
				finish();
			} else if (3 == code) {// 返回上级目录
				// The parent path goes to lastopen or lastscan, chosen by the field isjustfold.
				String parent=fileBrowser.backtoParent();
				PrintUtils.print("返回"+parent);
				if (!isjustfold) {
					lastopen.set(parent);
				}else{
					lastscan.set(parent);
				}
			}
		}

		@Override
		public void OnScroll(int scrollState) {

		}

	}

	/**
	 * 本地视频列表监听
	 */
	public class onlocalvideoclick implements Loc_list.OnClickListener {

		@Override
		public void onItemClick(int position) {
			PrintUtils.print("点击播放本地视频：" + position + " "
					+ lv_localvideo.getList());
			Intent intent = new Intent();
			// The whole list and the tapped index are passed, so the player can move through the
			// local list.
			intent.putExtra("videoInfo", (Serializable) lv_localvideo.getList());
			intent.putExtra("position", position);
			intent.putExtra("isFromList", true);
			intent.putExtra("isFromNet", false);
			intent.setClass(Main.this, PlayAction.class);
			startActivityForResult(intent, 1);
		}

		@Override
		public void onItemLongClick(int position) {
		}
	}

	public class onrefreshclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any view other than the two known ids is ignored. The cast assumes a TextView.
			TextView tv=(TextView)v;
			if(tv.getId()==R.id.tv_localvide_refresh)
			lv_localvideo.refresh();
			else if(tv.getId()==R.id.tv_openmanual)
			{
				alertdialog();
			}
		}

	}

	private class ListViewPhbListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A non-null youtubePage means the adapter shows a YouTube feed. The content page is
			// shown later, when listener sends VIDEODETAILED.
			if (phbAdapter.youtubePage != null) {// Youtube
				cp = new ContentPage(Main.this, "youtube", phbAdapter.youtubePage.getItem(position),listener);
			} else {
				cp = new ContentPage(Main.this, phbAdapter.page.getItem(position),listener);
			}
		}

	}

	/**
	 * 网络视频的预览监听
	 */
	public class GalleryListener implements
			netView.GalleryOnClickListener {
			@Override
			public void onClick(HashMap<String,String> list) {
				PrintUtils.print("mposition:" + netVideoPostion);
				// The type comes from the current tab's key, so content opens according to the tab
				// being viewed.
				cp = new ContentPage(Main.this, mark[netVideoPostion][0],list,listener);
				
			}


	}

	/**
	 * 排行榜点击监听
	 * 
	 * @param position
	 */
	private void selectJson_ranklist(final int position) {
		// Highlights the tab, sets the adapter's labels through showInfo and starts the progress
		// dialog, then loads on a thread. Each tab's page is fetched once, while its URL is still
		// unset.
		iposition = position;
		banner_rank.SetHot(iposition);
		mposition = iposition;
		showInfo(iposition);
		handler.sendEmptyMessage(IDatas.Messages.PD_START);
		new Thread(new Runnable() {
			public void run() {
				if (mJsonpage_rank != null) {
					if (!mJsonpage_rank[iposition].isURLSet()) {
						String url = IDatas.WebService.API_ROOT_PATH+"mod=movielist&lang="+MobileMng.getLanguage()
								+ "&mark=video&order="
								+mark_rank[iposition][0];
						boolean isOk = mJsonpage_rank[iposition].SetURL(url);
						// On failure an error is sent, but the page is still set and RANKVIDEO and
						// PD_DISMISS still follow.
						if(!isOk){
							handler.sendEmptyMessage(RAK_NETERROR);
						}
					}
					phbAdapter.setJsonPage(mJsonpage_rank[iposition]);
				} else {
					if (!youtubepage_rank[iposition].isURLSet()){
						YouTubeQuery.OrderBy order;
						// Tab 1 orders by rating, tab 2 by publish date, and anything else by view
						// count; for example tab 2 gives PUBLISHED.
						switch (iposition) {
						case 1:
							order=YouTubeQuery.OrderBy.RATING;
							break;
						case 2:
						order=YouTubeQuery.OrderBy.PUBLISHED;
						break;
						default:
							order=YouTubeQuery.OrderBy.VIEW_COUNT;
							break;
						}
						boolean isOk =youtubepage_rank[iposition].setKeyWords(null,order);
						if(!isOk){
							handler.sendEmptyMessage(RAK_NETERROR);
						}
					}
					phbAdapter.setVideoFeed(youtubepage_rank[iposition]);
				}
				handler.sendEmptyMessage(RANKVIDEO);
				handler.sendEmptyMessage(IDatas.Messages.PD_DISMISS);
				
			}
		}).start();
		
	}

	/**
	 * 接口： OnClickListener 作用：横条的点击监听
	 * 
	 */
	private class SampleListenerBottom implements HorizontalControl.OnClickListener {
		@Override
		public void onClick(int position) {
			PrintUtils.print("ItemClick id=" + position);
			control_bottom.SetHot(position);
			netOrLoc=true;
			switch (position) {
			case 0:
				PrintUtils.print("视频列表");
				if (!isQuit(layout_videolist)) {
					setVisiblesGone();
					layout_videolist.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				PrintUtils.print("排行榜");
				if (!isQuit(layout_ranklist)) {
					// The rank and search pages are built lazily on first use.
					if (layout_ranklist == null) {
						initRankList();
					}
					setVisiblesGone();
					layout_ranklist.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				PrintUtils.print("搜索");
				if (!isQuit(layout_search)) {
					if (layout_search == null) {
						initSearch();
					}
					setVisiblesGone();
					layout_search.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
				}

				break;
			case 3:
				PrintUtils.print("历史记录");
				if (!isQuit(layout_history)) {
					initHistory();
					setVisiblesGone();
					layout_history.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
					hint.showHint(1);
					hint.setVisibility(View.VISIBLE);
					ht.init(true);
					banner_history.SetHot(0);
				}
				break;
			case 4:
				PrintUtils.print("本地视频");
				// Switches to local mode, which also replaces this listener on the bottom bar.
				netOrLoc = false;
				initLocalVideo();
				setVisiblesGone();
				layout_localvideo.setVisibility(View.VISIBLE);
				control_bottom.setVisibility(View.VISIBLE);
				break;
			case 5:
				PrintUtils.print("设置");
				startActivityForResult(new Intent( Main.this,Setup.class),1);
				break;
			case 6:
				PrintUtils.print("退出");
				quit();
				break;
			default:
				PrintUtils.print("你点击的哪里？");
				break;
			}
		}

	}

	/**
	 * 接口： OnClickListener 作用：横条的点击监听
	 * 
	 */
	private class SampleListenerBottomLoc implements HorizontalControl.OnClickListener {
		@Override
		public void onClick(int position) {
			if(BuildConfig.DISABLE_ONLINE_VIDEO()&&position==3){
				Toast.makeText(Main.this, R.string.online_video_N103D, Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			PrintUtils.print("ItemClick id=" + position);
			control_bottom.SetHot(position);
			netOrLoc=false;
			switch (position) {
			case 0:
				PrintUtils.print("本地视频列表");
				if (!isQuit(layout_localvideo)) {
					setVisiblesGone();
					layout_localvideo.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
					// The list is reloaded from SQLite each time it is shown.
					lv_localvideo.getDatefromSqlite();
				}
				break;
			case 1:
				PrintUtils.print("手动开打");
				if (!isQuit(layout_openmanual)) {
					setVisiblesGone();
					layout_openmanual.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				PrintUtils.print("历史记录");
				if (!isQuit(layout_history)) {
					initHistory();
					setVisiblesGone();
					layout_history.setVisibility(View.VISIBLE);
					control_bottom.setVisibility(View.VISIBLE);
					hint.showHint(1);
					hint.setVisibility(View.VISIBLE);
					ht.init(true);
					banner_history.SetHot(0);
				}
				break;
			case 3:
				/**
				 * select which is fromnet
				 */
				netOrLoc=true;
				/**
				 * 初始化看是否已经初始化， 没有的话，进入初始化页面
				 */
				if(!isNetVideoInit){
					// First use builds the online pages, which also installs the online bar. Later
					// uses reload the current tab only if it never loaded, and restore the online
					// bar.
					initNetVideo();
				}else{
					if(!mJsonpage[netVideoPostion].isURLSet()){
						selectJson(netVideoPostion);
					}
					showNetViewBottom();
				}
				/**
				 * 展示视图
				 */
				setVisiblesGone();
				layout_videolist.setVisibility(View.VISIBLE);
				control_bottom.setVisibility(View.VISIBLE);
				
			
				break;
			case 4:
				PrintUtils.print("设置");
				startActivityForResult(new Intent( Main.this,Setup.class),1);
				break;
			case 5:
				PrintUtils.print("退出");
				quit();
				break;
			default:
				PrintUtils.print("你点击的哪里？");
				break;
			}
		}

	}
	public void alertdialog() {
		// Shows a dialog with a text field for a stream address. The negative button dismisses it.
		final EditText editText=new EditText(Main.this);
		new AlertDialog.Builder(Main.this)
		.setTitle(getResources().getString(R.string.lableurl))
		.setView(editText)
		.setPositiveButton(getResources().getString(R.string.lableurl),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
						String url = editText.getText()
								.toString();
						PrintUtils.print("流媒体播放实现");
					}
				})
		.setNegativeButton(getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
		
	}
	public void initDownload(String url,HashMap<String, String> info,boolean islogined)
	{
		initDownload();
		if(url!=null&&info!=null)
		{
			if (DownloadEngine.isDownload.get(url) == null) {
				download(
						url,
						IDatas.FileMsg.DIRECTORY_VIDEO + "/"
								+ info.get("name") + ".3dv",islogined);
		} else if (!DownloadEngine.isDownload.get(url)) {
			DownloadThread d = DownloadEngine.downloadUrl
					.get(url);
			if (d == null) {
				Toast.makeText(Main.this, R.string.downloaded,
						Toast.LENGTH_SHORT).show();
				return;
			}
			d.continueDownload();
			}
		// New rows get the placeholder sizes 0 of 100 until the first progress message brings the
		// real total.
		if (!urls.contains(url)) {
			PrintUtils.print("addurls:");
			downloadSizes.add(0l);
			fileSizes.add(100l);
			names.add(info.get("name"));
			savePaths.add(IDatas.FileMsg.DIRECTORY_VIDEO
					+ "/" + info.get("name") + ".3dv");
			urls.add(url);
		}
		layout_content.setVisibility(View.GONE);
		layout_download.setVisibility(View.VISIBLE);
		}else
		{
			setVisiblesGone();
			layout_download.setVisibility(View.VISIBLE);
			control_bottom.setVisibility(View.VISIBLE);
		}
	}
	private void initDownload()
	{
		// layout_download enters visibles only here, so the table creation, row load and list
		// set-up run once.
		if(!visibles.contains(layout_download))
		{
			DateBase.getDb().execSQL("create table if not exists download(taskState char(10),fileSize Long,downloadSize long,url varchar(100),savePath varchar(100),date varchar(20))");
			
			// Stored rows must be loaded before the adapter is created, so the list starts with
			// them.
			initData();
			
			layout_download = (RelativeLayout) findViewById(R.id.layout_download);
			visibles.add(layout_download);
			controll = (BannerControll) findViewById(R.id.banner_controll_top_download);
			controll.setIcon(R.drawable.test_icon);
			controll.setTextSize(18);
			controll.clean();
			controll.addIcon();
			controll.addItem(getString(R.string.download));
			controll.addEndl();
			lv_download = (ListView) findViewById(R.id.lv_download);
			downloadAdapter = new MyAdapter();
			lv_download.setAdapter(downloadAdapter);
			lv_download.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					PrintUtils.print("onItemLongClick()触发");
					/**
					 * 弹出提示对话框，是否删除
					 */
					delete(position);
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
	}
	/**
	 * 
	 * @param url
	 * 下载youtube视频
	 */
	public void initYoutubeDownload(String url,VideoEntry videoEntry,boolean islogined)
	{
		// Unlike initDownload, this adds the row before starting, and a paused URL with no thread
		// is passed over silently. The url must be non-null and non-empty.
		initDownload();
		if(url!=null&&videoEntry!=null&&(url==null||!url.equals("")))
		{
		if (!urls.contains(url)) {
			PrintUtils.print("addurls:");
			downloadSizes.add(0l);
			fileSizes.add(100l);
			names.add(VideoEntryUtil.getTitle(videoEntry));
			savePaths.add(IDatas.FileMsg.DIRECTORY_VIDEO
					+ "/" + VideoEntryUtil.getTitle(videoEntry) + ".3dv");
			urls.add(url);
		}
		if (DownloadEngine.isDownload.get(url) == null) {
				download(
						url,
						IDatas.FileMsg.DIRECTORY_VIDEO + "/"
								+ VideoEntryUtil.getTitle(videoEntry) + ".3dv",islogined);
		} else if (!DownloadEngine.isDownload.get(url)) {
			if(DownloadEngine.downloadUrl
					.get(url)!=null){
						DownloadEngine.downloadUrl
								.get(url).continueDownload();
	
					}
			}
		layout_content.setVisibility(View.GONE);
		layout_download.setVisibility(View.VISIBLE);
		}else
		{
			setVisiblesGone();
			layout_download.setVisibility(View.VISIBLE);
			control_bottom.setVisibility(View.VISIBLE);
		}
	
	}
	private void initData() {
		// Loads every row whose taskState is not "success". Any exception ends the load silently,
		// and the cursor is closed either way.
		try (Cursor cs = DateBase
					.getDb()
					.rawQuery(
							"select url, savePath,fileSize, downloadSize,date from download where taskState!=?",
							new String[] { "success" })) {
			while (cs.moveToNext()) {
				PrintUtils.print("url?????" + cs.getString(0));
				String path=cs.getString(1);
				savePaths.add(path);
				fileSizes.add(cs.getLong(2));
				downloadSizes.add(cs.getLong(3));
				// The name is taken between the last separator and the last dot, so
				// "/sdcard/video/clip.3dv" gives "clip".
				names.add(path.substring(path.lastIndexOf(File.separator)+1, path.lastIndexOf(".")));
				urls.add(cs.getString(0));
			}
		} catch (Exception e) {
		}
	}
	public void download(final String url,
			final String name,final boolean islogined) {
		PrintUtils.print("download:");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final FileDownload loader;
				try {
					loader = new FileDownload(url,
							name,islogined);
					// Marks the URL running before the transfer starts, so the adapter shows the
					// pause button.
					DownloadEngine.isDownload.put(url, true);
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(long size) {
							int result=DownloadEngine.downloadUrl.get(url).getEndCode();
							// A nonzero end code picks a message string, marks the URL stopped and
							// forgets its thread. A progress update is still posted afterwards.
							if(result!=0){
								Message msg = new Message();
								msg.what = 1111;
								switch (result) {
								case -2222:
									msg.obj= getString(R.string.sdcardoom);
									break;
								case -3333:
									msg.obj= getString(R.string.norespond);
									break;
								case -4444:
									msg.obj= getString(R.string.noconnection);
									break;
								case -1111:
									msg.obj= getString(R.string.unknowfilesize);
									break;
								case 2222:
									msg.obj= getString(R.string.downloadsuccess);
									break;
								case 1111:
									msg.obj= getString(R.string.downloadstoped);
									break;
								}
								Main.this.handler.sendMessage(msg);
								DownloadEngine.isDownload.put(url, false);
								DownloadEngine.downloadUrl.put(url,null);
							}
							Message msg = new Message();
							msg.what = IDatas.Messages.DOWNLOAD_UPDATE_PRO;
							msg.getData().putLong("size", size);
							msg.getData().putLong("max", loader.getFileSize());
							msg.getData().putString("url", url);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					// 发送一个消息通知主线程报错
					PrintUtils.printError(e);
					// The error toast is sent only if a thread was recorded for the URL.
					if (DownloadEngine.downloadUrl.get(url) != null) {
						Message msg = new Message();
						msg.what = IDatas.Messages.DOWNLOAD_ERROR;
						handler.sendMessage(msg);
						DownloadEngine.isDownload.put(url, false);
					}
				}
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public void delete(final int position) {
		// Offers three choices: remove the record, remove the record and the file, or cancel.
		// position is the row that was long-pressed.
		new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(
				R.string.deletedownload).setPositiveButton(R.string.deleterecord,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTasks(position);
					}
				}).setNeutralButton(R.string.deleteall,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File delFile = new File(savePaths.get(position));
						if (delFile.exists()) {
							delFile.delete();
						}
						deleteTasks(position);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void deleteTasks(int position) {
		// Every DownloadEngine lookup reads urls.get(position) before the lists shrink, so the
		// removals must come last.
		DateBase.getDb().execSQL("delete from download where url =? ",
				new String[] { urls.get(position) });
		if (DownloadEngine.downloadUrl.get(urls.get(position)) != null) {
			DownloadEngine.downloadUrl.get(urls.get(position)).stopDownload();
			DownloadEngine.downloadUrl.put(urls.get(position), null);
		}
		if (DownloadEngine.isDownload.get(urls.get(position)) != null) {
			DownloadEngine.isDownload.put(urls.get(position), null);
		}
		downloadSizes.remove(position);
		fileSizes.remove(position);
		names.remove(position);
		savePaths.remove(position);
		urls.remove(position);
		handler.sendEmptyMessage(IDatas.Messages.DOWNLOAD_DELETE_OVER);
		if (downloadAdapter != null)
			downloadAdapter.notifyDataSetChanged();
	}
	/**
	 * Holds one row's views so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {
		TextView tv_download_title;
		TextView tv_download_res;
		TextView tv_download_sp;
		ProgressBar downloadbar;
		Button ib_downloadbtn;
	}
	/**
	 * Two decimals; 5242880 bytes divided by 1024 squared prints "5.00".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows urls, so the five parallel lists must stay the same length.
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.lv_download_item, null);
				holder.tv_download_title = (TextView) convertView
						.findViewById(R.id.tv_download_title);
				holder.tv_download_res = (TextView) convertView
						.findViewById(R.id.tv_download_res);
				holder.downloadbar = (ProgressBar) convertView
						.findViewById(R.id.downloadbar);
				holder.tv_download_sp = (TextView) convertView
						.findViewById(R.id.tv_download_sp);
				holder.ib_downloadbtn = (Button) convertView
						.findViewById(R.id.ib_downloadbtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_download_title.setText(names.get(position));
			// Example: 5242880 of 10485760 bytes shows "5.00/10.00MB" and "50.00%".
			holder.tv_download_res.setText(df.format(downloadSizes
					.get(position)
					/ Math.pow(1024, 2))
					+ "/"
					+ df.format(fileSizes.get(position) / Math.pow(1024, 2))
					+ "MB");
			// Visibility is reset on every bind because rows are recycled. The button stays hidden
			// when the total is 0 or the bar is full.
			holder.ib_downloadbtn.setVisibility(View.INVISIBLE);
			if (fileSizes.get(position) != 0) {
				float progress = 100f * downloadSizes.get(position)
						/ fileSizes.get(position);
				holder.downloadbar.setProgress((int) progress);
				holder.tv_download_sp.setText(df.format(progress) + "%");
				if (holder.downloadbar.getProgress() >= holder.downloadbar
						.getMax()
						&& holder.downloadbar.getMax() != 0) {
					holder.ib_downloadbtn.setVisibility(View.INVISIBLE);
				} else
					holder.ib_downloadbtn.setVisibility(View.VISIBLE);
			}
			if (holder.ib_downloadbtn.getVisibility() == View.VISIBLE) {
				if (DownloadEngine.isDownload.get(urls.get(position)) != null
						&& DownloadEngine.isDownload.get(urls.get(position))) {
					holder.ib_downloadbtn
							.setBackgroundResource(R.drawable.download_pause);
				} else {
					holder.ib_downloadbtn
							.setBackgroundResource(R.drawable.download_run);
				}
				holder.ib_downloadbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A running download is paused. Otherwise its thread is resumed, or a new
						// download starts with the current login state when none exists.
						if (DownloadEngine.isDownload.get(urls.get(position)) != null
								&& DownloadEngine.isDownload.get(urls.get(position))) {
							DownloadEngine.downloadUrl.get(urls.get(position))
									.pauseDownload();
							DownloadEngine.isDownload.put(urls.get(position),
									false);
							v.setBackgroundResource(R.drawable.download_run);
						} else {
							if (DownloadEngine.downloadUrl.get(urls.get(position)) != null) {
								DownloadEngine.downloadUrl
										.get(urls.get(position)).continueDownload();
							} else {
								download(urls.get(position),savePaths.get(position),LoginAct.isLogin());
							}
							DownloadEngine.isDownload.put(urls.get(position), true);
							v.setBackgroundResource(R.drawable.download_pause);
						}

					}
				});
			}

			return convertView;
		}

	}
	/**
	 * 隐藏所有画面
	 */
	private void setVisiblesGone() {

		// Uses INVISIBLE rather than GONE, so hidden pages keep their space in the layout.
		for (int i = 0; i < visibles.size(); i++) {
			((View) visibles.get(i)).setVisibility(View.INVISIBLE);
		}

	}

	private class SampleListener implements BannerControll.OnClickListener {
		@Override
		public void onClick(int position) {
			// Loads the chosen online tab.
			selectJson(position);
		}
	}

	private class SampleListener_rank implements BannerControll.OnClickListener {
		@Override
		public void onClick(int position) {
			selectJson_ranklist(position);
		}
	}

	

	private class SampleListenerHistory implements BannerControll.OnClickListener {
		@Override
		public void onClick(int position) {
			PrintUtils.print("ItemClick id=" + position);
			banner_history.SetHot(position);
			// Tab 0 shows history and tab 1 the stores list.
			switch (position) {
			case 0:
				ht.init(true);
				break;
			case 1:
				ht.init(false);
				break;
			}
		}
	}

	/**
	 * 用于排行榜，播放详细信息方面的，页面初始化
	 * 
	 * @param position
	 */
	private void showInfo(int position) {
		// Labels and status keys for the rank adapter. Index 3 exists only in a Chinese locale,
		// where it maps to "moviecuble".
		phbAdapter.TextStatus = mark_rank[position][1];
		phbAdapter.playPanel = "phb";
		if (position==0) {
			phbAdapter.playStatus = "playtimes";
		} else if(1==position){
			phbAdapter.playStatus = "moviegrade";
		}else if(position==2){
			phbAdapter.playStatus = "dateline";
		}else{
			phbAdapter.playStatus = "moviecuble";
		}
		
	}

	private class HistoryListener implements HistoryTool.Callback {
		@Override
		public void onItemClick(Map<String, String> videoInfo) {
			PrintUtils.print("历史记录点击信息：" + videoInfo);
			String url = videoInfo.get("path");
			// A "netloc" of "net" marks the entry for online playback. It plays as a one-entry
			// list.
			boolean isFromNet = "net".equals(videoInfo.get("netloc"));

			Intent intent = new Intent();
			intent.putExtra("position", 0);
			intent.putExtra("isFromNet", isFromNet);
			ArrayList<Map<String, String>> videoInfoList = new ArrayList<Map<String, String>>();
			videoInfo.put("path", url);
			videoInfoList.add(videoInfo);
			intent.putExtra("videoInfo", videoInfoList);
			intent.setClass(Main.this, PlayAction.class);
			startActivityForResult(intent, 1);
		}

	}

	/**
	 * 从其他页面返回时刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ht != null) {
			ht.refresh();
		}
		// The history list is refreshed for every result. Result 111 with request 1 rescans the
		// configured folder, with or without subfolders as chosen; 222 opens the download list.
		if (requestCode == 1 && resultCode == 111) {
			// The local list may never have been built, so its view is looked up here before use.
			if(lv_localvideo==null){
				lv_localvideo = (Loc_list) findViewById(R.id.lv_localvideo);
			}
			lv_localvideo.setfold(Loc_list.scanpath.get(),Loc_list.scansub.get());

		}
		
		if (requestCode == 1 && resultCode == 222) {
			initDownload(null,null,false);
		}

	}

	@Override
	protected void onResume() {
		// Applies the stored brightness every time the activity comes back, including after Setup
		// or the player.
		PlayRegulate.setBrightness(this, setup_brightness.get());
		super.onResume();
		PrintUtils.print("------onResume()");
	}

	private boolean isQuit(RelativeLayout rl) {
		// Returns true and starts the double-press exit when the page is already visible. A null
		// page returns false, so the caller builds it.
		boolean visible = false;
		if (rl == null) {

		} else {
			if (rl.getVisibility() == View.VISIBLE) {
				visible = true;
				quit();
			}
		}
		return visible;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only once a bottom bar exists. super.onKeyDown is not called for
		// it, so the default Back handling never runs, and during the welcome Back does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && control_bottom!=null) {
			if(isPlayOver){
				if (netOrLoc) {
					// On the search tab, Back steps from content to results, then from results to
					// recommendations. Only after that does it trigger the exit press.
					if (2 == control_bottom.getHotId()) {
						if (layout_content != null
								&& layout_content.getVisibility() == View.VISIBLE) {
							layout_content.setVisibility(View.GONE);
							layout_search.setVisibility(View.VISIBLE);
							search.search_listView.setVisibility(View.VISIBLE);
						} else if (search.search_listView != null
								&& search.search_listView.getVisibility() == View.VISIBLE) {
							search.search_listView.setVisibility(View.GONE);
							search.recommendControll
									.setVisibility(View.VISIBLE);
						} else {
							bottomclickListener.onClick(control_bottom
									.getHotId());
						}
					} else {
						// Pressing the current tab again makes isQuit run the double-press exit.
						// For example, on the local list two Backs within 3 s end the app.
						bottomclickListener.onClick(control_bottom.getHotId());
					}
				} else {
					bottomclickListenerLoc.onClick(control_bottom.getHotId());
				}
		}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 退出，返回均能使用
	 */
	private void quit() {
		// System.exit ends the whole process. For example, a press at 10000 ms stores the time,
		// and a press at 12500 ms (2500 ≤ 3000) exits, while one at 14000 ms only restarts the
		// window.
		if ((System.currentTimeMillis() - firstClickBack) <= clickOffset) {
			System.exit(0);
		} else {
			firstClickBack = System.currentTimeMillis();
			Toast.makeText(this, R.string.to_exit, Toast.LENGTH_SHORT).show();
		}
	}

	class mThread extends Thread {
		/**
		 * Runs on the caller's thread, so netVideoPostion is set before start() returns.
		 */
		public mThread(int position) {
			netVideoPostion = position;
		}

		@Override
		public void run() {
			mposition = netVideoPostion;
			// The page loads once, while its URL is unset; in a Chinese locale, tab 1 uses mark
			// "trailers". NETVIDEO and PD_DISMISS are sent even after a failure.
			if (!mJsonpage[netVideoPostion].isURLSet()) {
				boolean isOk =mJsonpage[netVideoPostion].SetURL(IDatas.WebService.API_ROOT_PATH
						+ "mod=movielist&mark=" + mark[netVideoPostion][0]);
				if(!isOk){
					handler.sendEmptyMessage(NETERROR);
				}
			}
			handler.sendEmptyMessage(NETVIDEO);
			handler.sendEmptyMessage(IDatas.Messages.PD_DISMISS);
		}
	}


}
