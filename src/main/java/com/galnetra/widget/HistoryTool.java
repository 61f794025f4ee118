/*
 * Keeps a list of played videos in the SQLite table t_movie_latest, with rows split into two kinds
 * by their isHistory flag, and shows one kind in a ListView. The row for each video shows a type
 * icon, a network or local source label, a time text and the last play position. The private
 * History class loads rows into maps keyed by list position and also inserts, updates and deletes
 * them. The adapter and the click listeners read the static history field, while the static
 * helpers build their own History for each call. Construct the tool first, then call init before
 * refresh, so the adapter and listeners exist.
 */
package com.galnetra.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.PrintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *<pre>
 * @desc	<br> 播放记录管理
 *</pre>
 */
public class HistoryTool {
	/**
	 * This instance backs the shown list; each init replaces it with rows of one isHistory kind.
	 * The static helpers load their own, so they never change the rows under the adapter.
	 */
	private static History history;
	/**
	 * The kind last loaded by init; refresh reuses it and getView reads it, so it is false until
	 * init runs.
	 */
	private boolean isHistory;
	private Activity activity;
	private HistoryListviewAdapter hla;
	private ListView lv_list_latest;
	private Callback callback;

	/**
	 * The activity's layout must already contain lv_list_latest, because init uses the view found
	 * here.
	 */
	public HistoryTool(Activity activity,Callback callback) {
		this.activity = activity;
		this.callback=callback;
		history = new History();
		lv_list_latest = (ListView) activity.findViewById(R.id.lv_list_latest);
	}

	/**
	 * Reloads the rows and replaces the adapter and listeners with new ones for the same kind.
	 */
	public void refresh(){
		init(isHistory);
	}

	/**
	 * Returns a new list of one isHistory kind. Failures while loading are swallowed, which leaves
	 * it empty.
	 */
	private static History initCore(boolean isHistory) {
		History history = new History();
		try {
			history.init(isHistory);
		} catch (Exception e) {
		}
		return history;
	}

	/**
	 * A null Boolean throws a NullPointerException when it is unboxed for initCore. The adapter is
	 * built on the same History object that is stored in the static field, so listeners that
	 * reload history in place update what the list shows.
	 */
	public void init(Boolean isHistory) {
		history = initCore(isHistory);
		this.isHistory = isHistory;
		hla=new HistoryListviewAdapter(activity.getApplicationContext(), history);
		lv_list_latest.setAdapter(hla);
		lv_list_latest.setVisibility(View.VISIBLE);
		lv_list_latest.setOnItemLongClickListener(new ListViewHistoryListener(
				isHistory));
		lv_list_latest.setOnItemClickListener(new ListViewHistoryListener(
				isHistory));
	}

	/**
	 * Whatever addtime is passed here is overwritten with the current time, and netloc becomes
	 * "net" for network paths; see History.addItem.
	 */
	public static boolean addItem(Boolean isHistory, String name, String size,
			String timenow, String timeall, String path, String caption,
			String captionen, String addtime, String netloc, String kind,
			String mid) {
		History history = initCore(isHistory);
		return history.addItem(isHistory, name, size, timenow, timeall, path,
				caption, captionen, addtime, netloc, kind, mid);
	}

	/**
	 * A null map makes get throw, which returns false. A missing isHistory value, or any value
	 * other than "true" in any case, parses as false.
	 */
	public static boolean addItem(Map<String, String> videoInfo) {
		boolean isHistory = false;
		try {
			isHistory = Boolean.parseBoolean(videoInfo
					.get("isHistory"));
		} catch (Exception e) {
			return false;
		}
		History history = initCore(isHistory);
		return history.addItem(videoInfo);
	}
	
	/**
	 * Scans the freshly loaded rows, newest first, and returns the first map whose path equals the
	 * argument. Rows with no path are skipped, and null comes back when nothing matches or loading
	 * fails.
	 */
	public static Map<String, String> findItem(String path,boolean isHistory) {
		History history = initCore(isHistory);
		try {
			for (int i = 0; i < history.getSize(); i++) {
				Map<String, String> map= history.getItem(i);
				try {
					if(map.get("path").equals(path)){
						return map;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Loads its own list first, as the other static helpers do, so the table exists.
	 */
	public static boolean delItem(String path,boolean isHistory) {
		History history = initCore(isHistory);
		// True only when at least one row of that path and kind was removed.
		if (history.delItem(path,isHistory)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds one row view per loaded map from the History it is given, and reads the outer
	 * isHistory to choose how time is shown.
	 */
	private class HistoryListviewAdapter extends BaseAdapter  {
		private Context context;
		private History history;
		private Resources res;
		private int[] icons;
		public HistoryListviewAdapter(Context context, History history) {
			this.context = context;
			this.history = history;
			// Index i must match IDatas.SupportFile.ENDS[i] for getView's extension lookup. An
			// index past this array throws, and the catch in getView then shows icon_3dv.
			icons=new int[]{
					R.drawable.icon_3gp,R.drawable.icon_mp4,
					R.drawable.icon_avi,R.drawable.icon_mpge,
					R.drawable.icon_mpg,R.drawable.icon_3dv,
					R.drawable.icon_rmvb,R.drawable.icon_rm,
					R.drawable.icon_wmv,R.drawable.icon_mkv,
					R.drawable.icon_ts,R.drawable.icon_mov,
					R.drawable.icon_flv
							};
			
			res=context.getResources();
		}

		@Override
		public int getCount() {
			return history.getSize();
		}

		@Override
		public Object getItem(int position) {
			return history.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, which matches the 0-based keys History.init assigns.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Each call inflates a new row view; convertView is not reused.
			View v=inflater.inflate(R.layout.lv_history_item, null);
			ImageView iv_icon = (ImageView) v.findViewById(R.id.lv_icon);
			TextView tv_name = (TextView) v.findViewById(R.id.lv_item_musicName);
			TextView tv_kind = (TextView) v.findViewById(R.id.lv_item_musicSize);
			TextView tv_time = (TextView) v.findViewById(R.id.lv_item_musicTime);
			TextView tv_timeNow = (TextView) v.findViewById(R.id.lv_item_videoNow);
			
			
			// The last play position line appears only for history rows.
			if (isHistory) {
				tv_timeNow.setVisibility(View.VISIBLE);
			}else {
				tv_timeNow.setVisibility(View.GONE);
			}
			
			// A missing or empty row map leaves the inflated layout's defaults in place.
			if (history.getItem(position)!=null&&history.getItem(position).size()!=0) {
				
				try {
					// icons[5] is the default, and each matching extension overrides it. The loop
					// does not stop, so the last match wins. For example, a name "Clip.MKV" is
					// lowercased and tested against ".mkv" and every other entry. A null name
					// throws, and icon_3dv is set instead.
					iv_icon.setImageResource(icons[5]);
					for (int i = 0; i < IDatas.SupportFile.ENDS
							.length; i++) {
							if (history.getStr(position,"name").toLowerCase().endsWith("."+IDatas.SupportFile.ENDS[i])) {
								iv_icon.setImageResource(icons[i]);
							}
					}
				} catch (Exception e) {
				iv_icon.setImageResource(R.drawable.icon_3dv);
				}
				try {
					
					tv_name.setText(history.getStr(position,"name"));
			
					String netloc=history.getStr(position,"netloc");
					String kindText;
					// Network rows show the network label plus a localized kind; an unrecognised
					// kind is shown as its raw text, and a null kind as "null". Every other netloc
					// gets the local label.
					if ("net".equals(netloc)) {
						kindText=res.getString(R.string.netsrc);
						String kind= history.getStr(position,"kind");
						if ("video".equals(kind)) {
							kind=res.getString(R.string.diany);
						} else if ("trailers".equals(kind)) {
							kind=res.getString(R.string.pianh);
						} else if ("short".equals(kind)) {
							kind=res.getString(R.string.duanp);
						} else if ("demo".equals(kind)) {
							kind=res.getString(R.string.yans);
						}
						kindText=kindText+"/"+kind;
					}else {
						kindText=res.getString(R.string.locsrc);
					}
					
					tv_kind.setText(kindText);
					
					
					// History rows show relative text from getTimeAgo; other rows show the stored
					// "yyyy/MM/dd HH:mm:ss" text as is.
					if (isHistory) {
						tv_time.setText(getTimeAgo(history.getStr(
								position, "addtime"), new Date(),
								null, 0));
					} else {
						tv_time.setText(history.getStr(
								position, "addtime"));
					}
					
					// timenow is split on ':' as hours then minutes, and seconds are ignored. For
					// example "1:05:30" gives the hour text for 1 and the minute text for 5 inside
					// last_play_position, and "0:00:12" gives the short text. A null or
					// non-numeric value also falls to the short text.
					String time= history.getStr(
							position, "timenow");
					String timeNow="";
					try {
						String []s=time.split(":");
						int hour=Integer.parseInt(s[0]);
						int minute=Integer.parseInt(s[1]);
						if(hour>0){
							timeNow+=activity.getString(R.string.hour,hour);
						}
						if(hour>0||minute!=0){
							timeNow+=activity.getString(R.string.minute,minute);
							tv_timeNow.setText(activity.getString(R.string.last_play_position,timeNow));
						}else {
							tv_timeNow.setText(activity.getString(R.string.last_play_position_short));
						}
					} catch (Exception e) {
						tv_timeNow.setText(activity.getString(R.string.last_play_position_short));
					}
				} catch (Exception e) {
					// Any failure while filling name, kind or time blanks the texts and shows
					// "----".
					tv_name.setText("");
					tv_kind.setText("");
					tv_time.setText("----");
				}
				
				
			}
			return v;
		}

		/**
		 * Builds a relative "time ago" text by comparing the date fields one level at a time
		 * (position 0 = year, 1 = month, 2 = day, 3 = hour, 4 = minute, 5 = second),
		 * descending to the next level while the current one is equal.
		 */
		private String getTimeAgo(String addTime,Date nowDate,SimpleDateFormat format,int position){
			// Stays the result when parsing throws.
			String s="----";
			try {
				
				// addTime is parsed with the deprecated Date(String) constructor, so it must be in
				// a form that constructor accepts, such as the "yyyy/MM/dd HH:mm:ss" text addItem
				// stores. Any parse or number error returns "----".
				Date d=new Date(addTime);
				int add,now,offset;
				if (format==null) {
					format=new SimpleDateFormat("yyyy");
				}
				add=Integer.parseInt(format.format(d));
				now=Integer.parseInt(format.format(nowDate));
				// Zero or negative means not later at this level, so the code below descends to
				// the next field.
				offset=now-add;
				
				if (offset>0) {
					int resId;
					switch (position) {
					// One year apart counts in months when that stays under 12. For example, added
					// in November and now in February gives 12-11+2=3 months. Added in January and
					// now in December gives 23, so it reports 1 year.
					case 0:
						if(offset==1){
							format.applyPattern("MM");
							add=Integer.parseInt(format.format(d));
							now=Integer.parseInt(format.format(nowDate));
							int month=12-add+now;
							if (month>0&&month<12) {
								resId=R.string.history_view_after_M;
								offset=month;
							} else {
								 resId=R.string.history_view_after_y;
							}
						}else {
							resId=R.string.history_view_after_y;
						}
						break;
					case 1:
						// Days are counted on a 30-day month with the 31st treated as the 30th.
						// For example, added on the 28th and now the 5th gives 30-28+5=7 days. A
						// result of 30 or more reports 1 month.
						if(offset==1){
							format.applyPattern("dd");
							add=Integer.parseInt(format.format(d));
							if (add==31) {
								add=30;
							}
							now=Integer.parseInt(format.format(nowDate));
							int day=30-add+now;
							if (day<30) {
								resId=R.string.history_view_after_d;
								offset=day;
							} else {
								 resId=R.string.history_view_after_M;
							}
						}else {
							resId=R.string.history_view_after_M;
						}
						break;
					case 2:
						// For example, added at 22h and now 3h the next day gives 24-22+3=5 hours;
						// 24 or more reports 1 day.
						if(offset==1){
							format.applyPattern("HH");
							add=Integer.parseInt(format.format(d));
							now=Integer.parseInt(format.format(nowDate));
							int hour=24-add+now;
							if (hour<24) {
								resId=R.string.history_view_after_H;
								offset=hour;
							} else {
								 resId=R.string.history_view_after_d;
							}
						}else {
							resId=R.string.history_view_after_d;
						}
						break;
					case 3:
						// For example, added at minute 50 and now minute 10 gives 60-50+10=20
						// minutes; 60 or more reports 1 hour.
						if(offset==1){
							format.applyPattern("mm");
							add=Integer.parseInt(format.format(d));
							now=Integer.parseInt(format.format(nowDate));
							int minute=60-add+now;
							if (minute<60) {
								resId=R.string.history_view_after_m;
								offset=minute;
							} else {
								 resId=R.string.history_view_after_H;
							}
						}else {
							resId=R.string.history_view_after_H;
						}
						break;
					case 4:
						resId=R.string.history_view_after_m;
						break;
					default:
						return activity.getString(R.string.history_view_after_s);
					}
					
					// The resource is formatted with the count, which is either the difference at
					// this level or the carried value.
					return activity.getString(resId,offset);
				}
				
				// The same format object is switched to the next field's pattern and passed down.
				// The seconds level and anything past it fall to the no-count history_view_after_s
				// text.
				switch (position+1) {
				case 0:
					s=getTimeAgo(addTime, nowDate, null, position+1);
					break;
				case 1:
					format.applyPattern("MM");
					s=getTimeAgo(addTime, nowDate, format, position+1);
					break;
				case 2:
					format.applyPattern("dd");
					s=getTimeAgo(addTime, nowDate, format, position+1);
					break;
				case 3:
					format.applyPattern("HH");
					s=getTimeAgo(addTime, nowDate, format, position+1);
					break;
				case 4:
					format.applyPattern("mm");
					s=getTimeAgo(addTime, nowDate, format, position+1);
					break;
				case 5:
					format.applyPattern("ss");
					s=getTimeAgo(addTime, nowDate, format, position+1);
					break;
				default:
					return activity.getString(R.string.history_view_after_s);
				}
			}catch (Exception e) {
			}
			return s;
		}
	}
	/**
	 * Holds the rows of one kind, loaded by init into myList under keys 0 to n-1, and writes rows
	 * to t_movie_latest through the db from DateBase.
	 */
	private static class History
	{
		private Map<Integer,Object> myList;
		private ContentValues cv;
		private SQLiteDatabase db;
		private Cursor cursor=null;
		/**
		 * The column names, in the same order as the parameters of the long addItem; rows are
		 * written and read by these names.
		 */
		private String [] field=new String[]{"isHistory", "name", "size","timenow", 
				"timeall", "path","caption",
				"captionen","addtime",
				"netloc","kind","mid"};

		public History()
		{
			myList=new HashMap<Integer, Object>();
			db=DateBase.getDb();
		}
		
		public boolean addItem(Boolean isHistory,String name,String size,String timenow,String timeall,
				String path,String caption,String captionen,String addtime,String netloc,String kind,String mid){
			Map<String, String> videoInfo=new HashMap<String, String>();
			String []str=new String[]{isHistory.toString(), name, size,timenow, 
					timeall, path,caption,captionen,addtime,netloc,kind,mid};
			for (int i = 0; i < field.length; i++) {
				videoInfo.put(field[i], str[i]);
			}
			return addItem(videoInfo);
		}
		
		public boolean addItem(Map<String, String> videoInfo){
			PrintUtils.print("addItem()  videoInfo:" + videoInfo);
			// A null, empty or blank path is rejected before anything is written.
			if (videoInfo.get("path") == null || "".equals(videoInfo.get("path").trim())) {
				return false;
			}
			if (videoInfo.get("path").contains(IDatas.WebService.DUMMY_VIDEO_PATH) || videoInfo.get("path").contains("youtube://") || videoInfo.get("path").contains("http://")) {
				videoInfo.put("netloc", "net");
			}
			// This fixed-width, year-first text sorts correctly as a string, which the "addtime
			// desc" order in init depends on.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");   
			Date curDate =  new Date(System.currentTimeMillis());
			videoInfo.put("addtime", formatter.format(curDate));
			
			cv=new ContentValues();
			for (int i = 0; i < field.length; i++) {
				// Null values are stored as empty strings, so every column is written on both
				// insert and update.
				cv.put(field[i], (videoInfo.get(field[i])==null)?"":videoInfo.get(field[i]));
			}
			createTable();
			long id;
			// History rows count as existing when the name matches, other rows when the path
			// matches. The update that follows selects rows the same way.
			String key = "true".equals(videoInfo.get("isHistory")) ? "name" : "path";
			// For history rows, an update overwrites any row with the same name, including its
			// path.
			if(!isPathExist("true".equals(videoInfo.get("isHistory")), videoInfo.get("path"),videoInfo.get("name"))){
				id=db.insert("t_movie_latest", null, cv);
			}else id=db.update("t_movie_latest", cv,  key+"=? and isHistory=?", 
					new String[]{videoInfo.get(key).toString(),videoInfo.get("isHistory").toString()});
			// insert returns -1 when it fails, update 0 when no row matched.
			if (id>0) {
				return true;
			}
			return false;
		}

		public boolean delItem(String path,Boolean isHistory) {
			PrintUtils.print("delItem()");
			String whereclause="path=? and isHistory=?";
			String[] whereargs = new String[]{path,isHistory.toString()};
			// delete returns the number of rows removed.
			long id=db.delete("t_movie_latest", whereclause, whereargs);
			if (id>0) {
				return true;
			}
			return false;
		}
		
		/**
		 * Removes every row of one kind; false when there were none.
		 */
		public boolean delItems(Boolean isHistory) {
			PrintUtils.print("delItems()");
			String whereclause="isHistory=?";
			String[] whereargs = new String[]{isHistory.toString()};
			long id=db.delete("t_movie_latest", whereclause, whereargs);
			if (id>0) {
				return true;
			}
			return false;
		}

		/**
		 * Creates the table if needed, then replaces myList with the rows of that kind, newest
		 * first.
		 */
		public void init(Boolean isHistory){
			PrintUtils.print("init()  isHistory:" + isHistory);
			createTable();
			myList.clear();
			// The column order here differs from field, but values are read by name through
			// getColumnIndex, so the order does not matter.
			cursor=db.query("t_movie_latest", new String []{"isHistory", "name", "size","timenow", 
					"timeall", "path", "caption","captionen","kind",
					"netloc","addtime","mid" }, "isHistory=?", new String []{isHistory.toString()} ,null,null,"addtime desc");
			int k=0;
			while (cursor.moveToNext()) {
				Map<String, String> item=new HashMap<String, String>();
				for (int i = 0; i < field.length; i++) {
					item.put(field[i], 
							cursor.getString(cursor.getColumnIndex(field[i])));
				}
				myList.put(k, item);
				k++;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		/**
		 * Matches on name for history rows and on path for the others, as the update in addItem
		 * does.
		 */
		private boolean isPathExist(Boolean isHistory,String path, String name){
			if (isHistory) {
				cursor=db.query("t_movie_latest", new String []{"path"}, "isHistory=? and name=?",  
						new String []{isHistory.toString(), name} ,null,null,null);
			} else {
				cursor=db.query("t_movie_latest", new String []{"path"}, "isHistory=? and path=?",  
						new String []{isHistory.toString(), path} ,null,null,null);
			}
			boolean temp=cursor.getCount()>0;
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return temp;
		}
		
		/**
		 * Returns null for an id outside 0 to size-1, and getStr then throws a
		 * NullPointerException.
		 */
		public HashMap<String,String> getItem(int id){
			return (HashMap<String, String>) myList.get(id);
		}
		
		public String getStr(int id,String key){
			return getItem(id).get(key);
		}
		
		public int getSize(){
			return myList.size();
		}

		/**
		 * Every column is text, and IF NOT EXISTS lets each write and load call this without harm.
		 */
		private void createTable() {
			String str="create table IF NOT EXISTS t_movie_latest (isHistory nvarchar(10)"
					  +",name nvarchar(200)"
					  +",size nvarchar(20)"
					  +",timenow nvarchar(20)"
					  +",timeall nvarchar(20)"
					  +",path nvarchar(500)"
					  +",caption nvarchar(200)"
					  +",captionen nvarchar(200)"
					  +",addtime nvarchar(16)"
					  +",netloc nvarchar(20)"
					  +",kind nvarchar(20)"
					  +",mid nvarchar(20))";
			db.execSQL(str);
		}
	}

	/**
	 * Created by init with the kind it loaded, and used for both click types on the list.
	 */
	private class ListViewHistoryListener implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
		private boolean isHistory;
		public ListViewHistoryListener(boolean isHistory) {
			this.isHistory=isHistory;
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder ab;
			ab= new AlertDialog.Builder(activity);
			ab.setTitle(R.string.title).setIcon(R.drawable.ic_launcher);
			ab.setMessage(R.string.istodel);
			ab.setPositiveButton(R.string.single, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrintUtils.print("delete one item:" + which);
					// Deletes by path, so every row of this kind with that path goes. The list is
					// then reloaded in place and redrawn.
					history.delItem(history.getStr(position, "path"),isHistory);
					history.init(isHistory);
					hla.notifyDataSetChanged();
				}
			});
			
			ab.setNeutralButton(R.string.all, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrintUtils.print("delete all items:" + which);
					// Removes every row of this kind, then reloads the now empty list and redraws
					// it.
					history.delItems(isHistory);
					history.init(isHistory);
					hla.notifyDataSetChanged();
				}
			});
			ab.setNegativeButton(R.string.cancel, null);
			ab.show();
			// Consumed, so the release does not also play the row.
			return true;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the row's own map, holding the field columns, to the callback.
			Map<String, String> videoInfo = history.getItem(position);
			callback.onItemClick(videoInfo);
		}
		
	}

	public interface Callback {
		void onItemClick(Map<String, String> videoInfo);
	}
	
	public int isVisible(){
		return View.VISIBLE;
	}

	/**
	 * Values other than the three View constants are ignored.
	 */
	public void setVisibility(int visibility){
		if (View.VISIBLE == visibility) {
			lv_list_latest.setVisibility(View.VISIBLE);
		} else if(View.GONE == visibility) {
			lv_list_latest.setVisibility(View.GONE);
		} else if(View.INVISIBLE == visibility){
			lv_list_latest.setVisibility(View.INVISIBLE);
		}
	}
}
