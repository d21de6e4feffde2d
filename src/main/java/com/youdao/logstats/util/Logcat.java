/*
 * Thin wrappers over android.util.Log that drop calls with an empty tag or message and print only
 * while the tracker's log config has debug mode on. The config is fetched through YDLogTracker on
 * every call, so setDebugMode takes effect at once.
 */
package com.youdao.logstats.util;

import android.text.TextUtils;
import android.util.Log;

import com.youdao.logstats.manager.YDLogTracker;

public class Logcat {

	public static void d(String tag, String log) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
			return;
		}

		if (YDLogTracker.getLogConfig().isDebugMode()) {
			Log.d(tag, log);
		}
	}

	public static void e(String tag, String log) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
			return;
		}

		if (YDLogTracker.getLogConfig().isDebugMode()) {
			Log.e(tag, log);
		}
	}

	/**
	 * When debug mode is on, the throwable's stack trace is printed along with the message.
	 */
	public static void e(String tag, String log, Throwable e) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
			return;
		}

		if (YDLogTracker.getLogConfig().isDebugMode()) {
			Log.e(tag, log, e);
		}
	}

	public static void w(String tag, String log) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
			return;
		}

		if (YDLogTracker.getLogConfig().isDebugMode()) {
			Log.w(tag, log);
		}
	}

	public static void i(String tag, String log) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
			return;
		}

		if (YDLogTracker.getLogConfig().isDebugMode()) {
			Log.i(tag, log);
		}
	}

	public static void v(String tag, String log) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
			return;
		}

		if (YDLogTracker.getLogConfig().isDebugMode()) {
			Log.v(tag, log);
		}
	}

}
