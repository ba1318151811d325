/*
 * Keeps one row per download segment, keyed by url and thread_id, in a private SQLite table.
 * insertInfos adds segments, updateInfos records progress, getInfos reads them back and delete
 * drops them. Every public method is synchronized on the tool, so download threads that write
 * progress at the same time run one at a time.
 */
package com.meldelix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the download segments so a download can resume. Every method gets the database from the
 * helper, which reopens it after closeDb().
 */
public class DownLoadSqlTool {

	private static final String DB_NAME = "meldelix_download.db";
	private static final String TABLE = "download_info";

	private DownLoadHelper dbHelper;

	public DownLoadSqlTool(Context context) {
		dbHelper = new DownLoadHelper(context);
	}

	/**
	 * All rows go in one transaction: if an insert throws, endTransaction without
	 * setTransactionSuccessful rolls every row back. Calling this twice for the same url stores
	 * duplicate rows, since the table has no unique key on them.
	 */
	public synchronized void insertInfos(List<DownLoadInfo> infos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (DownLoadInfo info : infos) {
				ContentValues values = new ContentValues();
				values.put("thread_id", info.getThreadId());
				values.put("start_pos", info.getStartPos());
				values.put("end_pos", info.getEndPos());
				// The schema spells the column compelete_size, and every query here must use that
				// same spelling.
				values.put("compelete_size", info.getCompleteSize());
				values.put("url", info.getUrl());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rows come back sorted by thread_id; an unknown url gives an empty list, never null.
	 */
	public synchronized List<DownLoadInfo> getInfos(String url) {
		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "thread_id", "start_pos", "end_pos", "compelete_size", "url" }, "url=?",
				new String[] { url }, null, null, "thread_id");
		try {
			while (cursor.moveToNext()) {
				list.add(new DownLoadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Only the finished byte count changes; a thread_id and url pair with no row updates nothing
	 * and raises no error.
	 */
	public synchronized void updateInfos(int threadId, int completeSize, String url) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", completeSize);
		dbHelper.getWritableDatabase().update(TABLE, values, "thread_id=? and url=?", new String[] { String.valueOf(threadId), url });
	}

	public synchronized void delete(String url) {
		dbHelper.getWritableDatabase().delete(TABLE, "url=?", new String[] { url });
	}

	public synchronized void closeDb() {
		dbHelper.close();
	}

	/**
	 * Version 1 with an empty onUpgrade, so raising the version would leave the old table as it
	 * is.
	 */
	private static class DownLoadHelper extends SQLiteOpenHelper {

		DownLoadHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, thread_id integer, start_pos integer, "
					+ "end_pos integer, compelete_size integer, url text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
