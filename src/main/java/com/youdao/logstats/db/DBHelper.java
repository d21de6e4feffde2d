/*
 * Opens the logging SQLite database named in the log config and defines three tables: log for
 * pending entries, failedLog for entries awaiting retry, and pageLog. One process-wide instance is
 * created lazily from the application context. closeHelper closes it and clears the field, so the
 * next getInstance builds a new one.
 */
package com.youdao.logstats.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.logstats.manager.YDLogTracker;

public class DBHelper extends SQLiteOpenHelper {
	
	private final static String CREATE_TABLE_LOG =
    	"CREATE TABLE log" +
    	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		"logContent TEXT, " + 
    	"logServer TEXT" + 
		" )";
	
	private final static String CREATE_TABLE_FAILED_LOG =
    	"CREATE TABLE failedLog" +
    	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		"logContent TEXT, " + 
		"logCount INTEGER, " + 
    	"logServer TEXT, " + 
		"logRetryTimes INTEGER, " + 
    	"logRetryDate TEXT" + 
		" )";
	
	private final static String CREATE_TABLE_PAGE_LOG =
    	"CREATE TABLE pageLog" +
    	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		"pageName TEXT, " + 
		"startTime TEXT, " + 
		"endTime TEXT, " + 
    	"logServer TEXT, " + 
		"params TEXT" + 
		" )";
	
	private final static String UPDATE_TABLE_LOG = "DROP TABLE IF EXISTS log";
	
	private final static String UPDATE_TABLE_FAILED_LOG = "DROP TABLE IF EXISTS failedLog";
	
	private final static String UPDATE_TABLE_PAGE_LOG = "DROP TABLE IF EXISTS pageLog";
	
	private static DBHelper sHelper;
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (sHelper == null) {
			context = context.getApplicationContext();
			sHelper = new DBHelper(context);
		}
		return sHelper;
	}

	public static synchronized void closeHelper() {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
	}

    private DBHelper(Context context) {
    	// The database name is read from the YDLogTracker config only when the instance is built,
    	// so that config must be set before the first getInstance call. The schema version is 2.
    	super(context, YDLogTracker.getLogConfig().getLogDBName(), null, 2);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_LOG);
		db.execSQL(CREATE_TABLE_FAILED_LOG);
		db.execSQL(CREATE_TABLE_PAGE_LOG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// just delete the old tables and create them again
		db.execSQL(UPDATE_TABLE_LOG);
		db.execSQL(UPDATE_TABLE_FAILED_LOG);
		db.execSQL(UPDATE_TABLE_PAGE_LOG);
		// Recreates the tables empty after the drops, so stored logs do not survive an upgrade.
		onCreate(db);
	}
    
}
