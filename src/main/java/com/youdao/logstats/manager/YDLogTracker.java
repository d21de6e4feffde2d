/*
 * Records analytics events and page-view timings and passes them to YDLogManager, which init sets
 * up. Page tracking pairs a start call with an end call for the same page name and server id. The
 * start stores a PageLog in a shared static map keyed by page plus server. The end stamps the end
 * time, builds a flat string map of timings and extra parameters, and sends it as an ordinary
 * event. A crash handler, installed when the calling thread's queue first goes idle after init,
 * closes every still-open page before passing the exception on. init should run before the other
 * calls, since page starts read the log config.
 */
package com.youdao.logstats.manager;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.youdao.logstats.model.PageLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.LogStatsJson;
import com.youdao.logstats.util.Logcat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 有道log类
 *        
 */
public class YDLogTracker {

	private static final String TAG = "YDLogTracker";

	/**
	 * Pages that have started but not yet ended, keyed by page name followed by server id; a
	 * second start for the same key replaces the earlier entry, and an end or a crash removes it.
	 */
	private static Map<String, PageLog> mPagePair = new HashMap<String, PageLog>();
	private static String mPrePageKey;
	/**
	 * The handler that was the process default before mCrashHandler was installed; the crash
	 * handler forwards to it so that normal crash handling still runs.
	 */
	private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
	private static Thread.UncaughtExceptionHandler mCrashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {

			// Each open page is closed at crash time. The server id is recovered by cutting the
			// page name off the front of the key: page "Main" with server "srv" gives key
			// "Mainsrv", and substring(4) returns "srv".
			for (String pageString : mPagePair.keySet()) {
				mPagePair.get(pageString).setEndTime(DateUtil.currentTimeMillis());
				doPageEvent(pageString.substring(mPagePair.get(pageString).getPageName().length()), mPagePair.get(pageString));
			}
			mPagePair.clear();
			
			// With no previous handler the process ends with exit status 2, so the thread does not
			// go on after an uncaught exception.
			if (mDefaultUncaughtExceptionHandler == null) {
				System.exit(2);
			} else {
				mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
			}
		}
	};

	/**
	 * 初始化
	 *
	 * @param config 统计logconfig
	 */
	public static void init(LogConfig config) {

		YDLogManager.init(config);

		mPrePageKey = "";
		mPagePair.clear();
		// Looper.myQueue() needs the calling thread to have a Looper, so init must run on such a
		// thread. The crash handler is installed at the first idle moment, after pending messages
		// have been handled.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				// 消息队列空闲时，开始捕获程序异常
				if (mDefaultUncaughtExceptionHandler == null) {
					mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
					Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
				}
				// Returning false removes this idle handler after its single run.
				return false;
			}
		});
	}

	/**
	 * 统计事件
	 *
	 * @param value 业务参数
	 */
	public static void doEvent(Map<String, String> value) {

		doEvent("com.youdao.logstats.default_server", value);
	}

	/**
	 * 统计事件
	 *
	 * @param value 业务参数（json格式）
	 */
	public static void doEvent(JSONObject value) {

		doEvent("com.youdao.logstats.default_server", value);
	}

	/**
	 * 统计事件
	 *
	 * @param server 目标服务器
	 * @param value 业务参数
	 */
	public static synchronized void doEvent(String server, Map<String, String> value) {

		// A null value or an empty server id is logged through Logcat and dropped rather than
		// passed on.
		if (value == null || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in doEvent");
			return;
		}

		YDLogManager.getInstance().trackEvent(server, value);
	}

	/**
	 * 统计事件
	 *
	 * @param server 目标服务器
	 * @param value 业务参数（json格式）
	 */
	public static synchronized void doEvent(String server, JSONObject value) {

		if (value == null || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in doEvent");
			return;
		}

		YDLogManager.getInstance().trackEvent(server, value);
	}

	/**
	 * 实时统计事件
	 *
	 * @param value 业务参数
	 */
	public static void doEventRealTime(Map<String, String> value) {
		doEventRealTime("com.youdao.logstats.default_server", value);
	}

	/**
	 * 实时统计事件
	 *
	 * @param server 目标服务器
	 * @param value 业务参数
	 */
	public static synchronized void doEventRealTime(String server, Map<String, String> value) {

		if (value == null || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in doEventRealTime");
			return;
		}

		YDLogManager.getInstance().trackEventRealTime(server, value);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 */
	public static void onResume(Context activity) {
		onResume(activity, "com.youdao.logstats.default_server", null);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 * @param value 业务参数
	 */
	public static void onResume(Context activity, Map<String, String> value) {
		onResume(activity, "com.youdao.logstats.default_server", value);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 * @param server 目标服务器
	 */
	public static void onResume(Context activity, String server) {
		onResume(activity, server, null);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 * @param server 目标服务器
	 * @param value 业务参数
	 */
	public static void onResume(Context activity, String server, Map<String, String> value) {

		if (activity == null || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in onResume");
			return;
		}

		// The activity's fully qualified class name becomes the page name, so onPause for the same
		// activity class and server closes the entry opened here.
		onPageStart(activity.getClass().getName(), server, value);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 */
	public static void onPause(Context activity) {
		onPause(activity, "com.youdao.logstats.default_server", null);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 * @param value 业务参数
	 */
	public static void onPause(Context activity, Map<String, String> value) {
		onPause(activity, "com.youdao.logstats.default_server", value);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 * @param server 目标服务器
	 */
	public static void onPause(Context activity, String server) {
		onPause(activity, server, null);
	}

	/**
	 * 统计activity
	 *
	 * @param activity 当前activity
	 * @param server 目标服务器
	 * @param value 业务参数
	 */
	public static void onPause(Context activity, String server, Map<String, String> value) {

		if (activity == null || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in onPause");
			return;
		}

		onPageEnd(activity.getClass().getName(), server, value);
	}

	/**
	 * 统计page开始时刻
	 *
	 * @param page page名称
	 */
	public static void onPageStart(String page) {
		onPageStart(page, "com.youdao.logstats.default_server", null);
	}

	/**
	 * 统计page开始时刻
	 *
	 * @param page page名称
	 * @param value 业务参数
	 */
	public static void onPageStart(String page, Map<String, String> value) {
		onPageStart(page, "com.youdao.logstats.default_server", value);
	}

	/**
	 * 统计page开始时刻
	 *
	 * @param page page名称
	 * @param server 目标服务器
	 */
	public static void onPageStart(String page, String server) {
		onPageStart(page, server, null);
	}

	/**
	 * 统计page开始时刻
	 *
	 * @param page page名称
	 * @param server 目标服务器
	 * @param value 业务参数
	 */
	public static synchronized void onPageStart(String page, String server, Map<String, String> value) {

		if (TextUtils.isEmpty(page) || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in onPageStart");
			return;
		}

		// The key is plain concatenation with no separator; the crash handler relies on this when
		// it strips the page name to get the server id.
		String key = page + server;
		PageLog pageLog = new PageLog();
		pageLog.setPageName(page);
		pageLog.setStartTime(DateUtil.currentTimeMillis());
		// The server entry is looked up in the current config at start time and stored with the
		// page in the form LogStatsJson.getString returns.
		pageLog.setLogServer(LogStatsJson.getString(getLogConfig().getServers().get(server), Server.class));
		pageLog.setExtraParams(value);
		mPagePair.put(key, pageLog);
	}

	/**
	 * 统计使用者自定义页面
	 *
	 * @param page page名称
	 */
	public static void onPageEnd(String page) {
		onPageEnd(page, "com.youdao.logstats.default_server", null);
	}

	/**
	 * 统计使用者自定义页面
	 *
	 * @param page page名称
	 * @param value 业务参数
	 */
	public static void onPageEnd(String page, Map<String, String> value) {
		onPageEnd(page, "com.youdao.logstats.default_server", value);
	}

	/**
	 * 统计使用者自定义页面
	 *
	 * @param page page名称
	 * @param server 目标服务器
	 */
	public static void onPageEnd(String page, String server) {
		onPageEnd(page, server, null);
	}

	/**
	 * 统计使用者自定义页面
	 *
	 * @param page page名称
	 * @param server 目标服务器
	 * @param value 业务参数
	 */
	public static synchronized void onPageEnd(String page, String server, Map<String, String> value) {

		if (TextUtils.isEmpty(page) || TextUtils.isEmpty(server)) {
			Logcat.d(TAG, "unexpected null parameter in onPageEnd");
			return;
		}

		String key = page + server;
		// An end with no matching start does nothing and sends no event.
		if (mPagePair.containsKey(key)) {
			// An end time of 0 marks a page that is not yet closed, and only then is an event
			// sent; the entry is removed in both cases.
			if (mPagePair.get(key).getEndTime() == 0) {
				mPagePair.get(key).setEndTime(DateUtil.currentTimeMillis());
				// Parameters given at the end are merged into those given at the start, and for
				// equal keys the end values win.
				if (value != null) {
					if (mPagePair.get(key).getExtraParams() != null) {
						mPagePair.get(key).getExtraParams().putAll(value);
					} else {
						mPagePair.get(key).setExtraParams(value);
					}
				}
				doPageEvent(server, mPagePair.get(key));
			}
			mPagePair.remove(key);
		}
	}

	/**
	 * 立即上传之前存储的数据
	 */
	public static void forceUpload() {
		YDLogManager.getInstance().forceUpload();
	}

	/**
	 * 
	 * 释放资源数据
	 */
	public static void release() {
		YDLogManager.getInstance().release();
	}

	/**
	 * 立即上传时序流
	 */
	public static void releasePagePath() {
		YDLogManager.getInstance().sendPagePathLogMsg();
	}

	/**
	 * 
	 * 开关调试模式
	 * 
	 * @param debugMode 开关
	 */
	public static void setDebugMode(boolean debugMode) {
		// Changes the shared config object, which Logcat reads on every call, so debug output
		// switches at once.
		getLogConfig().setDebugMode(debugMode);
	}

	/**
	 * 
	 * 获得cmn log配置
	 * 
	 * @return cmn log配置
	 */
	public static LogConfig getLogConfig() {
		return YDLogManager.getLogConfig();
	}

	/**
	 * 设置日志发送完毕后监听
	 * 
	 * @param listener 日志上传监听
	 */
	public static void setLogUploadListener(LogUploadListener listener) {
		YDLogManager.setLogUploadListener(listener);
	}

	/**
	 * Builds the flat map sent for one page: the page name, start and end times in milliseconds,
	 * and their difference. For example, start 1000 and end 4000 give duration "3000". Extra
	 * parameters are added last, so one named page, onStart, onEnd or duration replaces the
	 * computed value. The result goes through the synchronized doEvent to the given server.
	 */
	private static void doPageEvent(String server, PageLog pageLog) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("page", pageLog.getPageName());
		map.put("onStart", String.valueOf(pageLog.getStartTime()));
		map.put("onEnd", String.valueOf(pageLog.getEndTime()));
		map.put("duration", String.valueOf(pageLog.getEndTime() - pageLog.getStartTime()));
		if (pageLog.getExtraParams() != null) {
			map.putAll(pageLog.getExtraParams());
		}

		doEvent(server, map);
	}

	/**
	 * Stores end minus start as the page duration and hands the page to YDLogManager for the
	 * page-path log that releasePagePath asks it to send.
	 */
	private static void doPagePathEvent(String server, PageLog pageLog) {
		pageLog.setDuration(pageLog.getEndTime() - pageLog.getStartTime());
		YDLogManager.getInstance().setPagePathLog(server, pageLog);
	}

	public interface LogUploadListener {
		public void onUpload();
	}
}
