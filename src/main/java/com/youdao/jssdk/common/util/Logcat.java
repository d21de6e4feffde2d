package com.youdao.jssdk.common.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印的封装类
 */
public class Logcat {

    /**
     * Debug
     *
     * @param TAG TAG
     * @param str str
     */
    public static void d(String TAG, String str) {
        // A null or empty tag or message drops the call before it reaches Log. An empty message is
        // never logged at any level.
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }
        Log.d(TAG, str);
    }

    /**
     * Error
     *
     * @param TAG TAG
     * @param str str
     */
    public static void e(String TAG, String str) {
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }
        Log.e(TAG, str);
    }

    /**
     * Error
     *
     * @param TAG TAG
     * @param str str
     * @param e   e
     */
    public static void e(String TAG, String str, Throwable e) {
        // The throwable is dropped too when the message is empty. Pass a non-empty message to get
        // the stack trace.
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }
        Log.e(TAG, str, e);
    }

    /**
     * Warning
     *
     * @param TAG TAG
     * @param str str
     */
    public static void w(String TAG, String str) {
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }
        Log.w(TAG, str);
    }

    /**
     * Information
     *
     * @param TAG TAG
     * @param str str
     */
    public static void i(String TAG, String str) {
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }
        Log.i(TAG, str);
    }

    /**
     * Verbose
     *
     * @param TAG TAG
     * @param str str
     */
    public static void v(String TAG, String str) {
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }
        Log.v(TAG, str);
    }
}
