/*
 * Bridges shared-library interfaces to this app. logInterface turns each logging callback into a
 * parameter map and hands it to Stats. accountInfo answers account questions by asking the user
 * manager and login manager obtained from Env.context(). Both objects are static and created when
 * the class loads, but Env.context() is only read when an accountInfo method runs, so it must be
 * ready by then.
 */
package com.youdao.crackingenglish.common;

import android.app.Activity;
import android.content.Context;

import com.youdao.commoninfo.Env;
import com.youdao.commoninfo.info.base.YDBaseAccountInfo;
import com.youdao.commoninfo.interfaces.LogInterface;
import com.youdao.crackingenglish.login.LoginActivity;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;

import java.util.HashMap;
import java.util.Map;

public class NativeAdapter {

    /**
     * Each event callback ends in Stats.doEvent, which batches uploads. Only the resume and pause
     * hooks use their Context argument.
     */
    public static final LogInterface logInterface = new LogInterface() {

        @Override
        public void logWithActionName(Context context, String actionName, Map<String, String> params) {
            // A null or empty map is dropped entirely, so an action name alone is never logged
            // here; logOnlyName covers that case. The caller's map is changed in place by adding
            // the action key.
            if (params != null && params.size() != 0) {
                params.put("action", actionName);
                Stats.doEvent(params);
            }
        }

        @Override
        public void logMap(Context context, Map<String, String> params) {
            Stats.doEvent(params);
        }

        @Override
        public void logOnlyName(Context context, String actionName) {
            Map<String, String> params = new HashMap<>();
            params.put("action", actionName);
            Stats.doEvent(params);
        }

        @Override
        public void logStrings(Context context, String key, String value) {
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            Stats.doEvent(params);
        }

        @Override
        public void logOnResume(Context context) {
            Stats.onResume(context);
        }

        @Override
        public void logOnPause(Context context) {
            Stats.onPause(context);
        }

    };

    public static final YDBaseAccountInfo accountInfo = new YDBaseAccountInfo() {

        // Fetched on each call rather than kept in a field, so every getter goes through whatever
        // context Env currently supplies.
        private YDUserManager getUserManager() {
            return YDUserManager.getInstance(Env.context());
        }

        @Override
        public boolean isLogin() {
            return YDLoginManager.getInstance(Env.context()).isLogin();
        }

        @Override
        public String getUserImageUrl() {
            return getUserManager().getImageUrl();
        }

        @Override
        public String getUserId() {
            return getUserManager().getUserId();
        }

        @Override
        public String getNickName() {
            return getUserManager().getNickname();
        }

        @Override
        public String getLoginCookie() {
            return getUserManager().getLoginCookie();
        }

        @Override
        public String getSessionCookie() {
            return getUserManager().getSessionCookie();
        }

        @Override
        public String getPersistCookie() {
            return getUserManager().getPersistCookie();
        }

        @Override
        public String getCookieString() {
            return getUserManager().getCookieString();
        }

        @Override
        public Map<String, String> getCookieHeader() {
            return getUserManager().getCookieHeader();
        }

        // requestCode is passed through unchanged so the caller can match the login result in its
        // own result callback.
        @Override
        public void loginForResult(Activity activity, int requestCode) {
            LoginActivity.startActivityForResult(activity, requestCode);
        }

    };
}
