/*
 * Declares, without implementing, what callers can ask of the current account: whether a user is
 * logged in, profile fields, cookies as separate values, one string or a header map, and a login
 * request tied to an activity and request code.
 */
package com.youdao.commoninfo.info.base;

import android.app.Activity;

import java.util.Map;

/**
 * The app's account state, registered through YDAccountInfoManager.setYdAccountInfo.
 */
public abstract class YDBaseAccountInfo {
    public abstract boolean isLogin();

    public abstract String getUserImageUrl();

    public abstract String getUserId();

    public abstract String getNickName();

    public abstract String getLoginCookie();

    public abstract String getSessionCookie();

    public abstract String getPersistCookie();

    public abstract String getCookieString();

    public abstract Map<String, String> getCookieHeader();

    public abstract void loginForResult(Activity activity, int requestCode);
}
