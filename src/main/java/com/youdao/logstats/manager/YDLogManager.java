package com.youdao.logstats.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.youdao.logstats.db.DBFailedLogManager;
import com.youdao.logstats.db.DBHelper;
import com.youdao.logstats.db.DBLogManager;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.PageLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.LogStatsJson;
import com.youdao.logstats.util.Logcat;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload side of YDLogTracker.
 * <p>
 * An event is stored at once in the log table together with its server (as JSON, with the
 * server's params at that moment). Stored events are sent in batches of at most uploadMinNum
 * events of one server: as soon as uploadMinNum events wait, every WiFi or mobile upload interval,
 * and on forceUpload. A batch is one POST to the server's url, with the server's params and the
 * A/B test value in the query and the JSON array of its events as the body; any 2xx answer is
 * success. A batch that fails goes to the failedLog table and is sent again before the next
 * batches, at most getDailyRetryTimes() times a day. Real-time events are sent at once as a batch
 * of one. Without a network nothing is sent and the events wait. Network work runs on one worker
 * thread.
 */
public class YDLogManager {

	private static final String TAG = "YDLogManager";

	private static LogConfig sLogConfig;
	private static YDLogManager sManager;
	private static YDLogTracker.LogUploadListener sLogUploadListener;

	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});
	private final AtomicInteger mPendingCount = new AtomicInteger();
	private final Map<String, List<PageLog>> mPagePathLogs = new HashMap<String, List<PageLog>>();
	private ScheduledFuture<?> mTimer;
	private DBLogManager mDBLogManager;
	private DBFailedLogManager mDBFailedLogManager;

	private YDLogManager() {
	}

	public static synchronized void init(LogConfig config) {
		sLogConfig = config;
		if (sManager == null) {
			sManager = new YDLogManager();
		}
		sManager.mDBLogManager = new DBLogManager(config.getContext());
		sManager.mDBFailedLogManager = new DBFailedLogManager(config.getContext());
		sManager.scheduleUpload();
	}

	public static YDLogManager getInstance() {
		return sManager;
	}

	public static LogConfig getLogConfig() {
		return sLogConfig;
	}

	public static void setLogUploadListener(YDLogTracker.LogUploadListener listener) {
		sLogUploadListener = listener;
	}

	public void trackEvent(String serverTag, Map<String, String> value) {
		addLog(serverTag, new JSONObject(value).toString());
	}

	public void trackEvent(String serverTag, JSONObject value) {
		addLog(serverTag, value.toString());
	}

	public void trackEventRealTime(String serverTag, Map<String, String> value) {
		final Server server = getServer(serverTag);
		if (server == null) {
			return;
		}
		final List<String> contents = new ArrayList<String>();
		contents.add(new JSONObject(value).toString());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (uploadBatch(server, contents)) {
					notifyUploaded();
				}
			}
		});
	}

	public void forceUpload() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				uploadAll();
			}
		});
	}

	/**
	 * Stops the timer and closes the database; a later event opens it again and restarts the timer.
	 */
	public synchronized void release() {
		if (mTimer != null) {
			mTimer.cancel(false);
			mTimer = null;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				DBHelper.closeHelper();
			}
		});
	}

	/**
	 * Keeps a finished page for the page path of that server, sent by sendPagePathLogMsg.
	 */
	public synchronized void setPagePathLog(String serverTag, PageLog pageLog) {
		List<PageLog> pages = mPagePathLogs.get(serverTag);
		if (pages == null) {
			pages = new ArrayList<PageLog>();
			mPagePathLogs.put(serverTag, pages);
		}
		pages.add(pageLog);
	}

	/**
	 * Sends each server's page path as one event {"pagePath": [{page, onStart, onEnd, duration}...]}
	 * and starts new paths.
	 */
	public synchronized void sendPagePathLogMsg() {
		for (Map.Entry<String, List<PageLog>> entry : mPagePathLogs.entrySet()) {
			JSONArray path = new JSONArray();
			for (PageLog pageLog : entry.getValue()) {
				Map<String, String> page = new HashMap<String, String>();
				page.put("page", pageLog.getPageName());
				page.put("onStart", String.valueOf(pageLog.getStartTime()));
				page.put("onEnd", String.valueOf(pageLog.getEndTime()));
				page.put("duration", String.valueOf(pageLog.getDuration()));
				path.put(new JSONObject(page));
			}
			Map<String, String> value = new HashMap<String, String>();
			value.put("pagePath", path.toString());
			trackEvent(entry.getKey(), value);
		}
		mPagePathLogs.clear();
	}

	private Server getServer(String serverTag) {
		Server server = sLogConfig.getServers().get(serverTag);
		if (server == null) {
			Logcat.w(TAG, "no log server for " + serverTag);
		}
		return server;
	}

	/**
	 * Stored on the caller's thread, so an event logged just before a crash is kept.
	 */
	private void addLog(String serverTag, String content) {
		Server server = getServer(serverTag);
		if (server == null) {
			return;
		}
		if (mDBLogManager.addLog(content, LogStatsJson.getString(server, Server.class)) == -1) {
			return;
		}
		scheduleUpload();
		if (mPendingCount.incrementAndGet() >= sLogConfig.getUploadMinNum()) {
			mPendingCount.set(0);
			forceUpload();
		}
	}

	private synchronized void scheduleUpload() {
		if (mTimer != null) {
			return;
		}
		long interval = isWifi() ? sLogConfig.getWIFIUploadIntervalMillis() : sLogConfig.getGPRSUploadIntervalMillis();
		mTimer = mExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (YDLogManager.this) {
					mTimer = null;
				}
				uploadAll();
				scheduleUpload();
			}
		}, interval, TimeUnit.MILLISECONDS);
	}

	/**
	 * Worker thread only.
	 */
	private void uploadAll() {
		mPendingCount.set(0);
		if (!isNetworkConnected()) {
			return;
		}
		int batchSize = sLogConfig.getUploadMinNum();
		boolean uploaded = false;
		for (FailedLog failedLog : mDBFailedLogManager.getFailedLogs(batchSize)) {
			if (post(failedLog.getLogServer(), failedLog.getLogContent())) {
				uploaded = true;
			} else {
				addFailedLog(failedLog.getLogServer(), failedLog.getLogContent(), failedLog.getLogCount(), failedLog);
			}
		}
		int read;
		do {
			read = 0;
			Map<String, List<String>> logs = mDBLogManager.getLogs(batchSize);
			for (Map.Entry<String, List<String>> entry : logs.entrySet()) {
				read += entry.getValue().size();
				if (uploadBatch(LogStatsJson.getObj(entry.getKey(), Server.class), entry.getValue())) {
					uploaded = true;
				}
			}
		} while (read >= batchSize);
		if (uploaded) {
			notifyUploaded();
		}
	}

	private boolean uploadBatch(Server server, List<String> contents) {
		StringBuilder content = new StringBuilder("[");
		for (int i = 0; i < contents.size(); i++) {
			if (i > 0) {
				content.append(',');
			}
			content.append(contents.get(i));
		}
		content.append(']');
		if (post(server, content.toString())) {
			return true;
		}
		addFailedLog(server, content.toString(), contents.size(), null);
		return false;
	}

	/**
	 * A retry on the same day counts one more; a retry on a later day starts the count again.
	 */
	private void addFailedLog(Server server, String content, int count, FailedLog previous) {
		String today = DateUtil.currentDate();
		FailedLog failedLog = new FailedLog();
		failedLog.setLogServer(server);
		failedLog.setLogContent(content);
		failedLog.setLogCount(count);
		failedLog.setLogRetryDate(today);
		if (previous == null) {
			failedLog.setLogRetryTimes(0);
		} else if (today.equals(previous.getLogRetryDate())) {
			failedLog.setLogRetryTimes(previous.getLogRetryTimes() + 1);
		} else {
			failedLog.setLogRetryTimes(1);
		}
		mDBFailedLogManager.addFailedLog(failedLog);
	}

	private boolean post(Server server, String content) {
		if (server == null || TextUtils.isEmpty(server.getUrl())) {
			return false;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getUploadUrl(server)).openConnection();
			connection.setConnectTimeout(sLogConfig.getUploadTimeoutMillis());
			connection.setReadTimeout(sLogConfig.getUploadTimeoutMillis());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			Logcat.d(TAG, "upload to " + server.getUrl() + " answered " + code);
			return code >= 200 && code < 300;
		} catch (Exception e) {
			Logcat.e(TAG, "upload to " + server.getUrl() + " failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private String getUploadUrl(Server server) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(sLogConfig.getABTest())) {
			params.put("abtest", sLogConfig.getABTest());
		}
		if (server.getParams() != null) {
			params.putAll(server.getParams());
		}
		StringBuilder url = new StringBuilder(server.getUrl());
		char separator = server.getUrl().contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			separator = '&';
		}
		return url.toString();
	}

	private void notifyUploaded() {
		YDLogTracker.LogUploadListener listener = sLogUploadListener;
		if (listener != null) {
			listener.onUpload();
		}
	}

	private NetworkInfo getActiveNetwork() {
		Context context = sLogConfig.getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	private boolean isWifi() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
