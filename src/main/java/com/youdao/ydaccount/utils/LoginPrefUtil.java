/*
 * Static front for the account store: init hands PreferenceUtil the application context once, then
 * the string getter and setter pass keys and values straight through.
 */
package com.youdao.ydaccount.utils;

import android.content.Context;

import com.youdao.tools.PreferenceUtil;

/**
 * The account store lives in the default SharedPreferences, through PreferenceUtil.
 */
public class LoginPrefUtil {
    public static void init(Context context) {
        // The application context is handed on so the store never holds an activity.
        PreferenceUtil.init(context.getApplicationContext());
    }

    public static String getString(String key, String defaultValue) {
        return PreferenceUtil.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        PreferenceUtil.putString(key, value);
    }
}
