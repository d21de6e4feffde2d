/*
 * Carries a login failure as one of a fixed set of error codes, optionally with a custom message
 * or the server's raw response. LoginVolley.getLoginException and LoginLoader build these and pass
 * them to listeners. Listeners read the code string, a display message and the response.
 */
package com.youdao.ydaccount.internet;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.youdao.ydvolley.NetworkResponse;

public class LoginException extends Exception {

	/**
	 * Each constant wraps the code string returned by toString and getLoginErrorCode.
	 * getLoginException compares server tpcode prefixes against the PASSWORD_ERROR and
	 * USER_NOT_EXIST strings.
	 */
	public enum ERROR_CODE {
		UNKNOWN("-1"),
		MULTIPLE_TIMES_ERROR("412"),
		USER_NOT_EXIST("420"),
		ACCOUNT_LOCKED("422"),
		PASSWORD_ERROR("460"),
		SERVER_ERROR_1("500"),
		SERVER_ERROR_2("503"),
		NETWORK_ERROR("1001"),
		TIMEOUT_ERROR("1002"),
        WX_AUTH_DENIED("2001"), // 用户拒绝授权微信
        WX_USER_CANCEL("2002"), // 用户取消微信授权
        WX_AUTH_FAILED("40029"), // 微信授权错误
		PROFILE_ERROR("1024");

		ERROR_CODE(String code) {
			this.code = code;
		}

		private String code;

		@Override
		public String toString() {
			return this.code;
		}
	}

	private ERROR_CODE errorCode;
	private String errorMessage;
	private NetworkResponse networkResponse;

	public LoginException(ERROR_CODE errorCode) {
		this.errorCode = errorCode;
	}

	public LoginException(ERROR_CODE errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Used for server errors so that callers can inspect the raw response through
	 * getNetworkResponse.
	 */
	public LoginException(ERROR_CODE errorCode, NetworkResponse networkResponse) {
		this.errorCode = errorCode;
		this.networkResponse = networkResponse;
	}

	public void setErrorCode(ERROR_CODE errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setNetworkResponse(NetworkResponse networkResponse) {
		this.networkResponse = networkResponse;
	}

	public String getLoginErrorCode() {
		return errorCode.toString();
	}

	/**
	 * A non-empty custom message wins; otherwise each code maps to a fixed text, and UNKNOWN falls
	 * to the default branch. Example: new LoginException(UNKNOWN, "timeout") returns "timeout",
	 * while new LoginException(UNKNOWN) returns the generic default text.
	 */
	public String getErrorMessage() {
		if (!TextUtils.isEmpty(errorMessage)) {
			return errorMessage;
        }
		switch (errorCode) {
			case USER_NOT_EXIST:
				return "用户名不存在";
			case MULTIPLE_TIMES_ERROR:
				return "登录错误超过6次，请稍候";
			case PASSWORD_ERROR:
				return "账号或密码错误";
			case SERVER_ERROR_1:
			case SERVER_ERROR_2:
				return "服务器错误";
			case ACCOUNT_LOCKED:
				return "账户被锁定";
			case NETWORK_ERROR:
				return "网络错误";
			case WX_AUTH_DENIED:
				return "微信用户拒绝授权";
			case WX_USER_CANCEL:
				return "微信用户取消登录";
            case WX_AUTH_FAILED:
                return "微信授权错误";
			case TIMEOUT_ERROR:
				return "连接超时";
			case PROFILE_ERROR:
				return "用户信息获取错误，请重试";
			default:
				return "登录错误";
		}
	}

    /**
     * Null unless it was set by the response constructor or by setNetworkResponse.
     */
    @Nullable
	public NetworkResponse getNetworkResponse() {
		return networkResponse;
	}
}
