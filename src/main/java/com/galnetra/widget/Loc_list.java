/*
 * A ListView that shows local videos in one of two modes chosen by a checkbox: the scanned list,
 * which is kept in the SQLite table t_video_msg, or the finished downloads, which are read from
 * the download table. Scans and download queries run on worker threads. They report back through a
 * Handler: START shows a spinner, and END installs the adapter, refreshes it and dismisses the
 * spinner. Until setWelcomeOver is called, those messages are only recorded in currentStatus and
 * replayed later. The adapter, getMap, getList and the click handlers pick list or downloadList by
 * the checkbox state, so setCheckBox must run before a refresh or a render.
 */
package com.galnetra.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.activity.Main;
import com.galnetra.business.InitDataFromSdc;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.AlertBuilder;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.Value;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地列表的加载界面<br>
 * 该类实现了本地视频列表加载的以下模式<br>
 * 1.默认模式|供刷新扫描和扫描SD卡和嵌入式存储使用<br>
 * 2.下载模式|供刷新扫描完成下载视频,显示下载完成的视频列表
 */
public class Loc_list extends ListView {
	
	/** 扫描SD卡数据的地址 */
	public static Value<String> scanpath;
	
	/** 是否扫描子目录的开关 */
	public static Value<String> scansub;
	
	/** 上次打开文件的路径 */
	public static Value<String> lastopen;
	
	/** 上次扫描的路径 */
	public static Value<String> lastscan;
	
	/**
	 * Outside listener for clicks and long clicks; it stays null until setOnClickListener is
	 * called, and both item handlers check for null before forwarding the position.
	 */
	private OnClickListener mClickListener = null;
	
	private Context con;
	
	/** Spinner上的CheckBox用来进行模式的切换(默认和下载模式) */
	private CheckBox downloadCheckBox;
	
	/** 本地视频列表中的视频资源 */
	private List<Map<String, String>> list;
	
	/** 下载完成的视频资源列表 */
	private List<Map<String, String>> downloadList;
	
	/**
	 * Message codes that are also stored in currentStatus to remember a deferred message; 0 there
	 * means nothing is pending.
	 */
	private static final int UPDATE_LIST_START = 1;
	
	private static final int UPDATE_LIST_END = 2;
	
	/**
	 * 欢迎界面是否结完成的标志<br>
	 * true完成 false未完成
	 */
	private boolean isWelcomeOver;
	
	/** 当前列表的加载状态 */
	private int currentStatus;
	
	/** 支持视频类型的图标资源 */
	private int[] icons;
	
	/** 长按选择长按时video实际地址 */
	private String vpath;
	
	/** 应用资源 */
	private Resources res;
	
	/**
	 * Shared database taken from DateBase in init and used both by the worker threads and by the
	 * UI thread.
	 */
	private SQLiteDatabase db;
	
	/**
	 * The scan thread replaces this before posting END, so the handler calls setAdapter again on
	 * each END.
	 */
	private ListAdapter adapter;
	
	private Handler handler;
	
	private ProgressDialog dialog;
	
	/** 正在下载列表在刷新 */
	private boolean isDownloadRefreshing;
	
	/**
	 * All three constructors defer to init, so every instance sets up its settings, table,
	 * listeners and handler the same way.
	 */
	public Loc_list(Context context) {
		super(context);
		init(context);
	}
	
	public Loc_list(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public Loc_list(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 初始化视频列表界面
	 * @param context:应用的主Activity上下文
	 */
	private void init(Context context) {
		
		res = getResources();
		// The four static settings are re-created by every new instance, each with a key and a
		// default: "/mnt" for the paths and "true" for scanning subdirectories.
		scanpath = Value.newValue("scanpath", "/mnt");
		lastopen = Value.newValue("lastopen", "/mnt");
		lastscan = Value.newValue("lastscan", "/mnt");
		scansub = Value.newValue("scansub", "true");
		this.list = new ArrayList<Map<String, String>>();
		this.downloadList = new ArrayList<Map<String, String>>();
		// DateBase must be initialised before getDb is called, and db must be set before
		// createTable runs below.
		DateBase.Init(context);
		db = DateBase.getDb();
		
		adapter = new ListAdapt();
		con = context;
		
		createTable();
		// Matched by index against IDatas.SupportFile.ENDS in getView, so both arrays must keep
		// the same order; an index past the end of icons would throw inside getView's try block.
		icons = new int[] { R.drawable.icon_3gp, R.drawable.icon_mp4,
			R.drawable.icon_avi, R.drawable.icon_mpge, R.drawable.icon_mpg,
			R.drawable.icon_3dv, R.drawable.icon_rmvb, R.drawable.icon_rm,
			R.drawable.icon_wmv, R.drawable.icon_mkv, R.drawable.icon_ts,
			R.drawable.icon_mov, R.drawable.icon_flv };
		this.setOnItemClickListener(new OnItemClick());
		this.setOnItemLongClickListener(new onitemlongclick());
		// A Handler built without a looper binds to the thread running the constructor, which for
		// a view is the UI thread; the worker threads post to it.
		initHandler();
	}
	
	/**
	 * 设置模式选择的切换按钮CheckBox
	 * @param main
	 */
	public void setCheckBox(Main main) {
		// Every mode check except getMap(String) dereferences this checkbox with no null test, so
		// this must run before refresh or rendering.
		this.downloadCheckBox = (CheckBox) main
				.findViewById(R.id.cb_localvideo_download);
		this.downloadCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking the box always reloads from the download table. Unchecking
							// it reuses the scanned list in memory, and runs a full scan only when
							// that list is empty.
							if (isChecked) {// 选中代表下载列表模式
								refresh();
							} else {// 默认列表模式
								if (list.size() == 0) {
									refresh();
								} else {
									((BaseAdapter) adapter).notifyDataSetChanged();
								}
							}
							
						}
					});
	}
	
	/**
	 * 默认扫描SD卡根目录<br>
	 * 采用扫描子目录的方式(scan=true)
	 */
	public void setfold() {
		
		// When storage is not mounted, getSDCardPath returns "NOSDCARD", and that string is handed
		// to the scan as a path.
		setfold(getSDCardPath(), "true");
	}
	
	/**
	 * In download mode the isDownloadRefreshing flag makes a second request a no-op while a query
	 * is running. In default mode each call starts a new scan with the last saved path and
	 * subdirectory setting.
	 */
	public synchronized void refresh() {
		if (downloadCheckBox.isChecked()) {
			if (!isDownloadRefreshing) {
				isDownloadRefreshing = true;
				handler.sendEmptyMessage(UPDATE_LIST_START);
				new Thread(new Runnable() {
						
						@Override
						public void run() {
							Cursor cursor = null;
							// Rows whose file is gone are collected here and deleted only after
							// the cursor is closed.
							ArrayList<String> missingPaths = new ArrayList<String>();
							// Filled here and handed to the list's thread with END, which shows it.
							ArrayList<Map<String, String>> found = new ArrayList<Map<String, String>>();
							try {
								cursor = db.query("download", null, "taskState=?",
										new String[] { "success" }, null, null,
										null);
								while (cursor.moveToNext()) {
									HashMap<String, String> map = new HashMap<String, String>();
									// With a null projection, column 4 is read as the saved path
									// and column 1 as the byte count that getFileSize formats.
									String path = cursor.getString(4);
									File file = new File(path);
									if (!file.exists()) {
										missingPaths.add(path);
										continue;
									}
									map.put("name",
											path.substring(path.lastIndexOf("/") + 1));
									map.put("path", path);
									map.put("size",
											InitDataFromSdc.getFileSize(
													cursor.getLong(1), getContext()));
									// Downloads carry no stored times, so fixed placeholders are
									// shown.
									map.put("timeall", "--:--:--");
									map.put("timenow", "00:00:00");
									found.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
							try {
								for (int i = 0; i < missingPaths.size(); i++) {
									// Stale rows are dropped by savePath so the next refresh does
									// not meet them again; any failure here is ignored.
									db.delete("download", "savePath=?", new String[] { missingPaths.get(i) });
								}
							} catch (Exception e) {
							}
							// The flag is cleared before END is posted, so a refresh started from
							// the UI after the list updates is not ignored.
							isDownloadRefreshing = false;
							// The rows travel in msg.obj; the handler replaces downloadList only
							// when obj is non-null.
							handler.obtainMessage(UPDATE_LIST_END, found).sendToTarget();
						}
					}).start();
			}
		} else {
			new thread(scanpath.get(), scansub.get()).start();
		}
	}
	
	/**
	 * 从数据库里面读取资料<br>
	 * 1.有资源就加载数据<br>
	 * 2.无资源就刷新扫描<br>
	 * 扫描的目录是 嵌入式存储/SD卡
	 */
	public void getDatefromSqlite() {
		// getData clears and refills the same list object from the table, skipping rows whose file
		// no longer exists.
		list = getData();
		if (list == null || list.size() == 0) {
			refresh();
		} else {
			// Data already came from the table, so END is sent without START and no spinner
			// appears.
			handler.sendEmptyMessage(UPDATE_LIST_END);
		}
	}
	
	/**
	 * Replays what the handler deferred: a pending START shows the spinner, and a pending END
	 * shows the no-data alert.
	 */
	public void setWelcomeOver() {
		isWelcomeOver = true;
		if (currentStatus == UPDATE_LIST_START) {
			updateListStart();
		} else if (currentStatus == UPDATE_LIST_END) {
			AlertBuilder.alert(con,
					getResources().getString(R.string.noDataFoundInThePaht));
		}
	}
	
	/** 消息处理器 用户处理视频列表加载 */
	private void initHandler() {
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case UPDATE_LIST_START:
						// Before the welcome screen ends, START is only remembered so
						// setWelcomeOver can show the spinner later.
						if (isWelcomeOver) {
							updateListStart();
						} else {
							currentStatus = UPDATE_LIST_START;
						}
						break;
					case UPDATE_LIST_END:
						// END from a scan or from getDatefromSqlite carries no obj, so
						// downloadList is left as it was.
						if (msg.obj != null) {// a download refresh's rows
							downloadList = (List<Map<String, String>>) msg.obj;
						}
						// 如果等于null 那么重新初始化
						if (adapter == null) {
							adapter = new ListAdapt();
						}
						// 本地视频列表为空且不在下载模式时提示没有数据
						if (list == null || list.size() <= 0) {
							// The no-data alert applies only to the default mode. Before the
							// welcome ends, it is deferred by storing END.
							if (!downloadCheckBox.isChecked()) {
								if (isWelcomeOver) {
									AlertBuilder.alert(
											con,
											getResources().getString(
													R.string.noDataFoundInThePaht));
								} else {
									currentStatus = UPDATE_LIST_END;
								}
							}
						}
						// Any status other than a deferred END is cleared here, so setWelcomeOver
						// can still show the alert for that END.
						if (currentStatus != UPDATE_LIST_END) {
							currentStatus = 0;
						}
						Loc_list.this.setAdapter(adapter);
						((BaseAdapter) adapter).notifyDataSetChanged();
						// dismissDialog tolerates a spinner that was never created, which is the
						// case when START was deferred.
						dismissDialog();
					default:
						break;
				}
			}
			
		};
	}
	
	/** 正在打开列表的加载动画 */
	private void updateListStart() {
		// The same dialog is reused for every START, and its title, style and message are set
		// again before each show.
		if (dialog == null) {
			dialog = new ProgressDialog(con);
		}
		dialog.setTitle(R.string.title);
		dialog.setCancelable(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(res.getString(R.string.updatingList));
		dialog.show();
	}
	
	/** 去除对话框 */
	private void dismissDialog() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 设置扫描开启时地址,和是否扫描子目录
	 * @param path：要扫描的地址
	 * @param scan:是否扫子目录
	 */
	public void setfold(String path, String scan) {
		// The scan thread saves path and scan into scanpath and scansub only after it finishes, so
		// a later refresh repeats the last completed scan.
		new thread(path, scan).start();
	}
	
	/**
	 * 扫描SD卡的路径
	 */
	public String getSDCardPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The returned path ends with a separator, for example the storage root followed by
			// "/".
			return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		} else {
			return "NOSDCARD";
		}
		
	}
	
	/**
	 * 设置监听
	 * @param newListener:外部监听
	 */
	public void setOnClickListener(OnClickListener newListener) {
		mClickListener = newListener;
	}
	
	private class onitemlongclick implements AdapterView.OnItemLongClickListener {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (mClickListener != null) {
				mClickListener.onItemLongClick(position);
			}
			// The long-pressed path is taken from the list of the current mode and kept in vpath
			// for the confirm dialog to delete.
			if (!downloadCheckBox.isChecked()) {
				vpath = list.get(position).get("path");
			} else {
				vpath = downloadList.get(position).get("path");
			}
			AlertDialog.Builder ab = new AlertDialog.Builder(con);
			ab.setIcon(R.drawable.ic_launcher)
					.setTitle(res.getString(R.string.sure))
					.setMessage(res.getString(R.string.istodelloc))
					.setPositiveButton(res.getString(R.string.sure),
							new onDialogClick())
					.setNegativeButton(res.getString(R.string.cancel), null);
			ab.show();
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
		
	}
	
	private class onDialogClick implements
			android.content.DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				File file = new File(vpath);
				// File.delete reports failure, such as a missing file, by returning false rather
				// than throwing.
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In download mode, the refresh drops the deleted file's download row because its file
			// no longer exists. In either mode, delitem removes the t_video_msg rows and getData
			// rebuilds the scanned list.
			if (downloadCheckBox.isChecked()) {
				refresh();
			}
			delitem(vpath);
			list = getData();
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		
	}
	
	public interface OnClickListener {
		
		public void onItemClick(int positon);
		
		public void onItemLongClick(int positon);
	}
	
	private class OnItemClick implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mClickListener != null) {
				mClickListener.onItemClick(position);
			}
		}
		
	}
	
	private class ListAdapt extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Count, item and row all follow the checkbox, so switching modes only needs
			// notifyDataSetChanged.
			return downloadCheckBox.isChecked() ? downloadList.size() : list
					.size();
		}
		
		@Override
		public Object getItem(int item) {
			return downloadCheckBox.isChecked() ? downloadList.get(item) : list
					.get(item);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is; only a new row is inflated.
			if (convertView == null) {
				view = LayoutInflater.from(con).inflate(R.layout.lv_loc_item,
						null);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.lv_icon);
			TextView tv_name = (TextView) view
					.findViewById(R.id.lv_item_musicName);
			TextView tv_size = (TextView) view
					.findViewById(R.id.lv_item_musicSize);
			TextView tv_time = (TextView) view
					.findViewById(R.id.lv_item_musicTime);
			try {
				// The default icon is set first. Each matching extension overwrites it, so when
				// several entries of ENDS match, the last one wins; "Clip.MP4" is lowercased to
				// "clip.mp4" before the test.
				imageView.setBackgroundResource(R.drawable.icon_3dv);
				List<Map<String, String>> data = null;
				if (Loc_list.this.downloadCheckBox.isChecked()) {
					data = Loc_list.this.downloadList;
				} else {
					data = Loc_list.this.list;
				}
				for (int i = 0; i < IDatas.SupportFile.ENDS.length; i++) {
					if (data.get(position).get("name")
							.toLowerCase()
							.endsWith("." + IDatas.SupportFile.ENDS[i])) {
						imageView.setBackgroundResource(icons[i]);
					}
				}
				String tmpName = data.get(position).get("name");
				// Only the last extension is stripped: "movie.part1.mkv" shows as "movie.part1",
				// and a name with no dot is shown whole.
				if (tmpName.contains(".")) {
					tmpName = tmpName.substring(0, tmpName.lastIndexOf("."));
				}
				tv_name.setText(tmpName);
				tv_size.setText(data.get(position).get("size"));
				// Displays "timenow/timeall", for example "00:00:00/--:--:--" for a download row.
				tv_time.setText(data.get(position).get("timenow") + "/" + data.get(position).get("timeall"));
				
			} catch (Exception e) {
			}
			
			return view;
			
		}
		
	}
	
	private void createTable() {
		// Rows are identified elsewhere by the pair of name and path; the id is never read back.
		String createTable = "create table  IF NOT EXISTS t_video_msg (id Integer primary key autoincrement,name nvarchar(50),size varchar(10),timenow varchar(8),timeall varchar(8),path nvarchar(200))";
		db.execSQL(createTable);
	}
	
	/**
	 * Empties the table and rewrites it, so it mirrors exactly the given list.
	 */
	private void adddata(List<Map<String, String>> list) {
		createTable();
		delete();
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("name", list.get(i).get("name"));
			values.put("path", list.get(i).get("path"));
			values.put("size", list.get(i).get("size"));
			values.put("timenow", list.get(i).get("timenow"));
			values.put("timeall", list.get(i).get("timeall"));
			db.insert("t_video_msg", null, values);
		}
	}
	
	/**
	 * Returns null for a blank path or empty name. Otherwise it returns the last matching row, or
	 * an empty map when no row matches.
	 */
	private Map<String, String> getItem(String path, String name) {
		Map<String, String> map = null;
		if ("".equals(path.trim()) || path == null) {
			return null;
		}
		if ("".equals(name) || name == null) {
			return null;
		}
		Cursor cursor = db.query("t_video_msg", new String[] { "id", "name",
				"size", "timenow", "timeall", "path" }, "name=? and path=?",
			new String[] { name, path }, null, null, null);
		map = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			String rowName = cursor.getString(cursor.getColumnIndex("name"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			String timenow = cursor.getString(cursor.getColumnIndex("timenow"));
			String timeall = cursor.getString(cursor.getColumnIndex("timeall"));
			String rowPath = cursor.getString(cursor.getColumnIndex("path"));
			map.put("name", rowName);
			map.put("size", size);
			map.put("path", rowPath);
			map.put("timeall", timeall);
			map.put("timenow", timenow);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return map;
	}
	
	private void delete() {
		db.delete("t_video_msg", null, null);
	}
	
	private List<Map<String, String>> getData() {
		list.clear();
		createTable();
		Cursor cursor = db.query("t_video_msg", new String[] { "id", "name",
				"size", "timenow", "timeall", "path" }, null, null, null, null,
			null);
		while (cursor.moveToNext()) {
			try {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
				String timenow = cursor
						.getString(cursor.getColumnIndex("timenow"));
				String timeall = cursor
						.getString(cursor.getColumnIndex("timeall"));
				String path = cursor.getString(cursor.getColumnIndex("path"));
				File f = new File(path);
				if (f.exists()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("size", size);
					map.put("path", path);
					map.put("timeall", timeall);
					map.put("timenow", timenow);
					list.add(map);
				}
			} catch (Exception e) {
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	public boolean addItem(String path, String name, String size, String timeall, String timenow) {
		createTable();
		ContentValues cv = new ContentValues();
		cv.put("path", path);
		cv.put("name", name);
		cv.put("size", size);
		cv.put("timeall", timeall);
		cv.put("timenow", timenow);
		long row = 0;
		// Update-or-insert keyed on name and path keeps one row per file when times are saved
		// repeatedly.
		if (isExistpath(path, name)) {
			row = db.update("t_video_msg", cv, "name=? and path=?", new String[] {name, path });
		} else {
			row = db.insert("t_video_msg", null, cv);
		}
		return false;
	}
	
	/**
	 * Same update-or-insert as addItem, but taking the fields from a map, as setTnow and setTall
	 * pass.
	 */
	public boolean addMap(Map<String, String> map) {
		createTable();
		ContentValues cv = new ContentValues();
		String path = map.get("path");
		String name = map.get("name");
		cv.put("path", path);
		cv.put("name", name);
		cv.put("size", map.get("size"));
		cv.put("timeall", map.get("timeall"));
		cv.put("timenow", map.get("timenow"));
		long row = 0;
		if (isExistpath(path, name)) {
			row = db.update("t_video_msg", cv, "name=? and path=?", new String[] { name, path });
		} else {
			row = db.insert("t_video_msg", null, cv);
		}
		return false;
	}
	
	/**
	 * True when at least one row has this path and name. Any exception, including one from a null
	 * path, gives false.
	 */
	private boolean isExistpath(String path, String name) {
		try {
			if ("".equals(path.trim()) || path == null) {
				return false;
			}
			boolean flag = false;
			Cursor cursor = db.query("t_video_msg", new String[] { "path",
					"name" }, "path=? and name=?", new String[] { path, name },
				null, null, null);
			if (cursor.getCount() > 0) {
				flag = true;
			} else {
				flag = false;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return flag;
		} catch (Exception e) {
			return false;
		}
	}
	
	private void delitem(String path) {
		try {
			// Removes every row with this path, whatever its name.
			db.delete("t_video_msg", "path=?", new String[] { path });
		} catch (Exception e) {
		}
	}
	
	public String getTnow(String path) {
		Map<String, String> map = getMap(path);
		// Gives null when the path is not listed, because getMap then returns an empty map.
		return map.get("timenow");
	}
	
	public String getTall(String path) {
		Map<String, String> map = getMap(path);
		return map.get("timeall");
	}
	
	/**
	 * Returns the stored map itself, so a put on it changes the shown entry directly. When several
	 * entries match, the last one wins; when none match, a new empty map is returned. The scanned
	 * list is loaded from the table first if it is empty.
	 */
	public Map<String, String> getMap(String path) {
		Map<String, String> map = new HashMap<String, String>();
		// 非下载列表 (also for a list without the mode checkbox, as the player's)
		if (downloadCheckBox == null || !downloadCheckBox.isChecked()) {
			if (list == null || list.size() == 0) {
				list = getData();
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("path").equals(path)) {
					map = list.get(i);
					PrintUtils.print("找到位置" + i);
				}
			}
		} else {
			for (int i = 0; i < downloadList.size(); i++) {
				if (downloadList.get(i).get("path").equals(path)) {
					map = downloadList.get(i);
					PrintUtils.print("找到位置" + i);
				}
			}
		}
		return map;
	}
	
	public void setTnow(String Tnow, String path) {
		// The shown entry is changed in place, written back to the table, and the row redrawn.
		Map<String, String> map = getMap(path);
		map.put("timenow", Tnow);
		addMap(map);
		((BaseAdapter) adapter).notifyDataSetChanged();
		
	}
	
	public void setTall(String Tall, String path) {
		Map<String, String> map = getMap(path);
		map.put("timeall", Tall);
		addMap(map);
		((BaseAdapter) adapter).notifyDataSetChanged();
		
	}
	
	/**
	 * 根据列表的位置获得资源的 地址<br>
	 * 会根据列表的模式做出位置上列表中资源的位置处理
	 * @param positon
	 * @return
	 */
	public Map<String, String> getMap(int positon) {
		// The position must be in range of the list for the current mode; otherwise get throws.
		return !downloadCheckBox.isChecked() ? list.get(positon) : downloadList
				.get(positon);
		
	}
	
	public List<Map<String, String>> getList() {
		// Returns the live list rather than a copy, so callers see later refills.
		return !downloadCheckBox.isChecked() ? list : downloadList;
	}
	
	/**
	 * Scan worker: reads files under a path, merges in the times stored for files already known,
	 * then publishes the list and rewrites the table.
	 */
	private class thread extends Thread {
		
		private String path;
		
		private String scan;
		
		public thread(String path, String scan) {
			this.path = path;
			this.scan = scan;
		}
		
		@Override
		public void run() {
			super.run();
			// Posted from this worker thread but handled on the UI thread through the handler.
			handler.sendEmptyMessage(UPDATE_LIST_START);
			InitDataFromSdc f = new InitDataFromSdc(con);
			List<Map<String, String>> sqlist = new ArrayList<Map<String, String>>();
			f.initVideoMsg(path, scan);
			List<Map<String, String>> sdlist = f.getList();
			for (int i = 0; i < sdlist.size(); i++) {
				// Files already in the table keep their stored size and times; new files take the
				// values from the scan.
				if (isExistpath(sdlist.get(i).get("path"), sdlist.get(i).get(
						"name"))) {
					sqlist.add(getItem(sdlist.get(i).get("path"), sdlist.get(i)
							.get("name")));
				} else {
					sqlist.add(sdlist.get(i));
				}
			}
			// The list and adapter are swapped before END is posted. The table is rewritten after
			// it from the scan's own list (the shown one is a copy the UI may clear), so the UI does
			// not wait for the database.
			list = new ArrayList<Map<String, String>>(sqlist);
			adapter = new ListAdapt();
			handler.sendEmptyMessage(UPDATE_LIST_END);
			adddata(sqlist);
			// The settings are saved only after the table is rewritten, so refresh reuses the last
			// scan that finished.
			scanpath.set(path);
			scansub.set(scan);
		}
	}
}
