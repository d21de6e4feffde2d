/*
 * Queues log lines in the log table and drains them grouped by server. addLog inserts one row and
 * returns its id, or -1 on failure. getLogs reads up to count rows, groups their contents by
 * logServer, then deletes every row with an id up to the last one read, all in one transaction.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBLogManager {

	private Context mContext;
	
	public DBLogManager(Context context) {
		mContext = context;
	}
	
	public long addLog(String content, String server) {
		try {
			ContentValues values = new ContentValues();
			values.put("logContent", content);
			values.put("logServer", server);
			SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
			return db.insert("log", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public Map<String, List<String>> getAllLogs() {
		return getLogs(-1);
	}
	
	/**
	 * Rows that share a server value, including null, end up in the same list.
	 */
	public Map<String, List<String>> getLogs(int count) {
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance(mContext).getWritableDatabase();
			db.beginTransaction();
			String sql = "select * from log order by _id limit ? ";
			String[] args = new String[] {String.valueOf(count)};
			// -1 means no limit
			if (count == -1) {
				sql = "select * from log";
				args = new String[] {};
			}
			cursor = db.rawQuery(sql, args);
			// Holds the id of the last row read; with no rows it stays 0, which no AUTOINCREMENT
			// id matches.
			int maxId = 0;
			try {
				while (cursor.moveToNext()) {
					maxId = cursor.getInt(cursor.getColumnIndex("_id"));
					String server = cursor.getString(cursor.getColumnIndex("logServer"));
					if (!result.containsKey(server)) {
						result.put(server, new ArrayList<String>());
					}
					List<String> contentList = result.get(server);
					String content = cursor.getString(cursor.getColumnIndex("logContent"));
					contentList.add(content);
				}
			} finally {
				cursor.close();
			}
			db.delete("log", "_id <= ?", new String[] {String.valueOf(maxId)});
			// If anything above throws, the transaction ends unmarked and no rows are deleted,
			// though result may already hold rows read.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();	
			}
		}
		return result;
	}
	
}
