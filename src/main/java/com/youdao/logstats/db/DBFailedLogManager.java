/*
 * Stores logs that failed to send in the failedLog table and hands them back in batches for retry.
 * addFailedLog turns the Server into JSON text through LogStatsJson. getFailedLogs selects the
 * rows that are due, rebuilds FailedLog objects from them and deletes those same rows in one
 * transaction, so a row is returned by at most one successful call. Both methods use the shared
 * DBHelper instance.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.LogStatsJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DBFailedLogManager {

	private Context mContext;
	
	public DBFailedLogManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns the new row id, or -1 for a null log or for any exception while inserting.
	 */
	public long addFailedLog(FailedLog log) {
		if (log == null) {
			return -1;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("logContent", log.getLogContent());
			values.put("logServer", LogStatsJson.getString(log.getLogServer(), Server.class));
			values.put("logRetryTimes", log.getLogRetryTimes());
			values.put("logRetryDate", log.getLogRetryDate());
			values.put("logCount", log.getLogCount());
			SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
			return db.insert("failedLog", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * An offset of 0 reads from the first row.
	 */
	public List<FailedLog> getFailedLogs(int count) {
		return getFailedLogs(0, count);
	}
	
	public List<FailedLog> getFailedLogs(int offset, int count) {
		List<FailedLog> logList = new ArrayList<FailedLog>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance(mContext).getWritableDatabase();
			db.beginTransaction();
			// A row is due when its retry date is before today, or is today with fewer retries
			// than the configured daily count; with 3 daily retries, a row dated today with 3
			// retries is skipped. Only rows with _id above offset are read.
			String sql = "select * from failedLog"
					+ " where _id > %d"
					+ " and (logRetryDate < '%s' or ("
					+ "logRetryDate = '%s' and "
					+ "logRetryTimes < %d "
					+ ")) limit %d ";
			sql = String.format(Locale.US, sql, 
					offset, DateUtil.currentDate(), DateUtil.currentDate(), 
					YDLogTracker.getLogConfig().getDailyRetryTimes(), count);
			cursor = db.rawQuery(sql, null);
			// With no matching rows the delete is skipped and the transaction is never marked
			// successful.
			if (cursor != null && cursor.getCount() > 0) {
				// Builds an id list such as (4,7,9); the isLast check keeps a trailing comma off.
				StringBuilder deleteIdRegion = new StringBuilder("(");
				try {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						deleteIdRegion.append(id);
						if (!cursor.isLast()) {
							deleteIdRegion.append(",");
						}
						FailedLog log = new FailedLog();
						log.setId(id);
						log.setLogContent(cursor.getString(cursor.getColumnIndex("logContent")));
						log.setLogRetryDate(cursor.getString(cursor.getColumnIndex("logRetryDate")));
						log.setLogRetryTimes(cursor.getInt(cursor.getColumnIndex("logRetryTimes")));
						log.setLogServer(LogStatsJson.getObj(cursor.getString(cursor.getColumnIndex("logServer")), Server.class));
						log.setLogCount(cursor.getInt(cursor.getColumnIndex("logCount")));
						logList.add(log);
					}
					deleteIdRegion.append(")");
				} finally {
					cursor.close();
				}
				// Fetched logs are removed from the table in the same transaction
				db.execSQL("delete from failedLog where _id in " + deleteIdRegion);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// endTransaction commits only if setTransactionSuccessful ran; after an exception the
			// delete is rolled back, yet logList may still hold rows read before the failure.
			if (db != null && db.inTransaction()) {
				db.endTransaction();	
			}
		}
		return logList;
	}
		
}
