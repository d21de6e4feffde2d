/*
 * Decides, after each failed HTTP attempt, whether the request may be retried and, at a set count,
 * moves it to a backup host. canRetry maps the exception to a reason key, looks up that key's
 * RetryConfig in the static table filled by the constructor, and counts attempts per key in
 * mRetryTimes. To stop retrying it throws RetryToLimitException internally. toString turns the
 * recorded hosts, reasons, retry total and result into a log line.
 */
package com.netease.loginapi.http;

import android.text.TextUtils;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public class HttpRetryHelper implements Reserved, Cloneable {

	static final String
			SO_TIMEOUT = "TIMEOUT",
			UNKNOWNHOST = "UNKNOWNHOST",
			IO_EXCEPTION = "IO_EXCEPTION",
			OTHER = "OTHER",
			SSL_ERROR = "SSL";

	/**
	 * Shared by all instances; each constructor call puts the same three entries again, and
	 * reasons without an entry, such as any OTHER[...] key, get no retry.
	 */
	static final HashMap<String, RetryConfig> RETRY_CONFIGS = new HashMap<String, RetryConfig>();

	private HashMap<String, Integer> mRetryTimes;
	private String mRawHost;
	private String mSwitchReason;
	private String mLastRetryReason;
	private int mTotalRetryTimes;
	private boolean mRetryResult;

	private String mSecondaryHost;
	private String[] mReplaceableHosts;

	public HttpRetryHelper(String secondaryHost, String[] replaceableHosts) {
		// For SSL, attempts 0 to 2 retry on the raw host, attempt 3 switches host, and attempts 3
		// to 5 retry there, so there are at most six retries. Timeout and IO errors switch host at
		// once and retry once.
		RETRY_CONFIGS.put(SSL_ERROR, new RetryConfig(3, 3, SSL_ERROR));
		RETRY_CONFIGS.put(SO_TIMEOUT, new RetryConfig(0, 1, SO_TIMEOUT));
		RETRY_CONFIGS.put(IO_EXCEPTION, new RetryConfig(0, 1, IO_EXCEPTION));
		mRetryTimes = new HashMap<String, Integer>();
		mRetryResult = true;

		mSecondaryHost = secondaryHost;
		mReplaceableHosts = replaceableHosts;
	}

	private int getRetryTimes(String ik) {
		Integer it = mRetryTimes.get(ik);
		if (it == null) {
			it = 0;
			mRetryTimes.put(ik, it);
		}
		return it;
	}


	@SuppressWarnings("unused")
	private static <T> boolean inArray(T value, T[] array) {
		return Commons.inArray(value, array);
	}

	private static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Thrown only to leave canRetry through its catch block, which marks the result as failed and
	 * returns false.
	 */
	private void onRetryToLimit() throws RetryToLimitException {
		throw new RetryToLimitException();
	}

	static void print(String format, Object... args) {
		System.out.println(String.format(format, args));
	}

	/**
	 * Swaps the host only when the current host is listed in mReplaceableHosts and a secondary
	 * host is set, keeping protocol, port, path and query; false makes canRetry stop.
	 */
	private boolean replaceHost(String rc, HttpRequest request) {
		URL url = request.getURL();
		if (inArray(url.getHost(), mReplaceableHosts) && !isEmpty(mSecondaryHost)) {
			try {
				request.setURL(new URL(url.getProtocol(), mSecondaryHost, url.getPort(), url.getFile()));
				return true;
			} catch (MalformedURLException e) {
				return false;
			}
		} else {
			return false;
		}
	}


	@SuppressWarnings("unused")
	public boolean canRetry(HttpRequest request, Exception error) {
		RetryConfig rcg = null;
		String rc = null;

		try {
			// 获取原始数据
			if (isEmpty(mRawHost)) {
				// Captured once, on the first failed attempt, so a later host switch doesn't
				// overwrite the original host shown in the log.
				mRawHost = request != null && request.getURL() != null ? request.getURL().getHost() : UNKNOWNHOST;
			}
			// 获取重试原因
			if (error instanceof SSLProtocolException || error instanceof SSLHandshakeException) {
				rc = SSL_ERROR;
			} else if (error instanceof SocketTimeoutException) {
				rc = SO_TIMEOUT;
			} else if (error instanceof IOException) {
				rc = IO_EXCEPTION;
			} else {
				// Each unmatched exception class yields its own key, which has no RetryConfig, so
				// retrying ends at once.
				rc = OTHER + "[" + error.getClass().getSimpleName() + "]";
			}
			// 获取重试配置
			if (rc != null) {
				rcg = RETRY_CONFIGS.get(rc);
				if (rcg == null) onRetryToLimit();

				int crc = getRetryTimes(rc);

				/* 切换BGP */
				if (rcg.invokeSwitchTimes >= 0 && crc == rcg.invokeSwitchTimes) {
					if (replaceHost(rc, request)) {
						mSwitchReason = rcg.getDescription(error);
					} else {
						onRetryToLimit();
					}
				}
				/* 判断重试 */
				if (crc >= rcg.maxTimes) {
					print("重试次数已到达上限:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), rc, crc);
					onRetryToLimit();
				}
				//执行重试
				mRetryTimes.put(rc, ++crc);
				print("执行重试:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), rc, crc);
				mTotalRetryTimes++;
				return true;
			}
			return false;
		} catch (RetryToLimitException e) {
			mRetryResult = false;
			return false;
		} finally {
			// Runs on every exit; with a config the reason becomes e.g.
			// TIMEOUT[SocketTimeoutException], otherwise the bare key is kept.
			if (rcg != null) rc = rcg.getDescription(error);
			mLastRetryReason = rc;
		}
	}


	static class RetryConfig implements Reserved {
		public int invokeSwitchTimes;
		public int bgpRetryTimes;
		public int maxTimes;
		public String description;

		RetryConfig(int invokeSwitchTimes, int bgpRetryTimes, String description) {
			this.invokeSwitchTimes = invokeSwitchTimes;
			this.bgpRetryTimes = bgpRetryTimes;
			this.maxTimes = invokeSwitchTimes + bgpRetryTimes;
			this.description = description != null ? description : "";
		}

		public String getDescription(Exception e) {
			return e == null ? description : String.format("%s[%s]", description, e.getClass().getSimpleName());
		}
	}

	class RetryToLimitException extends Exception implements Reserved {
		private RetryToLimitException() {}
	}

	@Override
	public HttpRetryHelper clone() {
		// Builds a fresh helper from the host settings only, so counters, switch reason and result
		// start over instead of being copied.
		return new HttpRetryHelper(mSecondaryHost, mReplaceableHosts);
	}

	public void setResult(boolean success) {
		mRetryResult = success;
	}

	@Override
	public String toString() {
		// mLastRetryReason is set once canRetry has run, so a helper never asked to retry logs the
		// empty message.
		if (mLastRetryReason != null && mTotalRetryTimes >= 0) {
			StringBuilder log = new StringBuilder();
			String rip = null, bip = null;
			// Failed host lookups are ignored, leaving that IP shown as null in the log.
			try {
				if (!isEmpty(mRawHost) && !UNKNOWNHOST.equals(mRawHost)) {
					rip = Commons.getHostIP(new URL("http://" + mRawHost));
				}
				if (!isEmpty(mSwitchReason)) {
					bip = Commons.getHostIP(new URL("http://" + mSecondaryHost));
				}
			} catch (Exception e) {
			}
			log.append("host:").append(mRawHost).append("(").append(rip).append(")");
			// use backup host
			if (!isEmpty(mSwitchReason)) {
				log.append(" bgphost:").append(mSecondaryHost).append("(").append(bip).append(")");
			}
			log.append(" sdkversion:").append("2.1.5.0").append(" result:").append(mRetryResult ? "SUCCESS" : "FAIL").append(" retrycount:").append(mTotalRetryTimes).append(" switchreason:").append(mSwitchReason == null ? "NO SWITCH" : mSwitchReason).append(" retryreason:").append(mLastRetryReason == null ? "NO RETRY" : mLastRetryReason);

			return log.toString();
		} else {
			return "Retry Log Is Empty";
		}
	}
}
