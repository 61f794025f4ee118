package com.galnetra.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * A persisted setting. Every instance of a key shares one cell, loaded from table t_value of
 * DateBase's database on first use; the default is per instance and never stored.
 */
public class Value<T> {
	private static final HashMap<String, Object> cells = new HashMap<String, Object>();
	private static SQLiteDatabase cellsDb;

	private String key;
	private T def;

	private Value(String key, T def) {
		this.key = key;
		this.def = def;
	}

	public static <T> Value<T> newValue(String key, T defaultValue) {
		return new Value<T>(key, defaultValue);
	}

	// The cells belong to the open database: a reopened one is read afresh.
	private static SQLiteDatabase db() {
		SQLiteDatabase db = DateBase.getDb();
		if (db != cellsDb) {
			cells.clear();
			cellsDb = db;
		}
		return db;
	}

	@SuppressWarnings("unchecked")
	public T get() {
		synchronized (cells) {
			SQLiteDatabase db = db();
			if (!cells.containsKey(key) && db != null) {
				Cursor c = db.rawQuery("select value from t_value where name=?", new String[] { key });
				cells.put(key, c.moveToFirst() ? parse(c.getString(0)) : null);
				c.close();
			}
			Object v = cells.get(key);
			return v == null ? def : (T) v;
		}
	}

	public void set(T v) {
		synchronized (cells) {
			SQLiteDatabase db = db();
			cells.put(key, v);
			if (db != null)
				db.execSQL("insert or replace into t_value(name,value) values(?,?)", new Object[] { key, String.valueOf(v) });
		}
	}

	// Holds for this run only.
	public void setTemp(T v) {
		synchronized (cells) {
			db();
			cells.put(key, v);
		}
	}

	private Object parse(String s) {
		if (def instanceof Integer)
			return Integer.valueOf(s);
		if (def instanceof Float)
			return Float.valueOf(s);
		return s;
	}
}
