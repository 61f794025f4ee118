package com.galnetra.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galnetra.config.IDatas;

/**
 * The app's single SQLite handle, shared by every thread.
 */
public class DateBase {
	private static volatile SQLiteDatabase db;

	// Opens the database once; a later call only reopens it if it was closed or its file moved
	// (a new data directory).
	public static synchronized void Init(Context context) {
		String path = context.getDatabasePath(IDatas.Database.DB_NAME).getPath();
		if (db != null && db.isOpen() && path.equals(db.getPath()))
			return;
		SQLiteDatabase d = context.openOrCreateDatabase(IDatas.Database.DB_NAME, Context.MODE_PRIVATE, null);
		// Same columns, in the same order, as Main.initDownload: Loc_list reads them by position.
		d.execSQL("create table if not exists download(taskState char(10),fileSize Long,downloadSize long,url varchar(100),savePath varchar(100),date varchar(20))");
		// Settings kept by Value.
		d.execSQL("create table if not exists t_value(name varchar(50) primary key,value text)");
		db = d;
	}

	public static SQLiteDatabase getDb() {
		return db;
	}
}
