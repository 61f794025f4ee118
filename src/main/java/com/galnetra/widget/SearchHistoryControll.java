/*
 * Keeps search keywords in an SQLite table with a single unique column and shows them in the
 * activity's history ListView. The constructor sets up the shared database, creates the table if
 * missing, loads all rows into searchHistorys and binds the inner adapter, which reads that list
 * directly. Inserts leave the list alone, so refreshSearchHistorys must run to show them. A tap on
 * a row hands its text to the listener from setOnClickListener.
 */
package com.galnetra.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.player.R;
import com.galnetra.tools.DateBase;

import java.util.ArrayList;

/** 
 * @description UI组件-搜索历史
 */
public class SearchHistoryControll {

	private SearchHistoryAdapter shAdapter;
	private ListView lv_list_searchHistory;

	private Activity context;
	private ArrayList<String> searchHistorys;

	public static final String TABLE_SEARCHISTORY = "t_searcHistory"; // 搜索历史数据表

	private SQLiteDatabase db; // 数据库
	private ContentValues cv;

	public SearchHistoryControll(Activity context) {
		this.context = context;
		DateBase.Init(context);
		db = DateBase.getDb();
		// The unique constraint makes a repeated keyword conflict; SQLiteDatabase.insert reports
		// that by returning -1 instead of throwing, so each keyword is stored once.
		db.execSQL("create table if not exists " + TABLE_SEARCHISTORY
				+ " (history nvarchar(100) unique)");
		searchHistorys = getSqliteSearch();
		lv_list_searchHistory = (ListView) this.context
				.findViewById(R.id.lv_searchHistory);
		shAdapter = new SearchHistoryAdapter();

		lv_list_searchHistory.setAdapter(shAdapter);
		lv_list_searchHistory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mListener != null) {
							// Works because getView makes every row a bare TextView.
							mListener.onItemClick(((TextView) view).getText()
									.toString());
						}

					}
				});
	}

	public void setVisibility(int visible) {
		lv_list_searchHistory.setVisibility(visible);
	}

	public void setOnClickListener(OnSearchHistoryItemClick listener) {
		this.mListener = listener;
	}

	public void refreshSearchHistorys() {
		// The adapter reads the field on each call, so replacing the list and notifying is enough.
		searchHistorys = getSqliteSearch();
		shAdapter.notifyDataSetChanged();
	}

	/**
	 * 查询数据
	 * 
	 * @return 所有搜索历史
	 */
	public ArrayList<String> getSqliteSearch() {
		Cursor cursor = null;
		ArrayList<String> sHistory = new ArrayList<String>();
		try {
			// No ordering is given, so rows come back in whatever order SQLite returns them.
			cursor = db.query(TABLE_SEARCHISTORY, new String[] { "history" },
					null, null, null, null, null);
			while (cursor.moveToNext()) {
				sHistory.add(cursor.getString(cursor.getColumnIndex("history")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return sHistory;
	}

	/**
	 * 插入数据
	 * @param data 搜索内容
	 */
	public void insertSearchHistory(String data) {
		Cursor cursor = null;
		if (data != null) {
			try {
				cv = new ContentValues();
				cv.put("history", data);
				// The shown list is not updated here; refreshSearchHistorys does that.
				db.insert(TABLE_SEARCHISTORY, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
		}
	}

	/**
	 * 清空所有的数据
	 */
	public void clearSearchHistory() {
		db.delete(TABLE_SEARCHISTORY, null, null);
		refreshSearchHistorys();
	}

	/**
	 * 关闭游标对象
	 * 
	 * @param cursor 游标
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/***************** 适配器 ********************/
	private class SearchHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchHistorys.size();
		}

		@Override
		public Object getItem(int item) {
			return searchHistorys.get(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_name;
			// Reuses a recycled row, which is always a TextView built in the else branch.
			if (convertView != null) {
				tv_name = (TextView) convertView;
			} else {
				tv_name = new TextView(context);
				tv_name.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
				tv_name.setPadding(20, 10, 0, 10);
				tv_name.setTextSize(18);
				tv_name.setTextColor(0xffB4B4B4);
				tv_name.setSingleLine(true);
			}
			tv_name.setText(searchHistorys.get(position));
			return tv_name;
		}
	}

	/********************* 添加item点击监听器 **********************/
	/**
	 * @description item点击接口
	 */
	public static interface OnSearchHistoryItemClick {
		void onItemClick(String data);
	}

	private OnSearchHistoryItemClick mListener;

}
