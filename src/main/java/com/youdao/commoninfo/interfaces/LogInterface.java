/*
 * Declares statistics callbacks, each given a Context: an event by action name with or without
 * parameters, a bare parameter map, one key and value pair, and resume and pause notices.
 */
package com.youdao.commoninfo.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * The app's statistics hooks, registered through YDCommonLogManager.setYDLogInterface.
 */
public interface LogInterface {
    void logWithActionName(Context context, String actionName, Map<String, String> params);

    void logMap(Context context, Map<String, String> params);

    void logOnlyName(Context context, String actionName);

    void logStrings(Context context, String key, String value);

    void logOnResume(Context context);

    void logOnPause(Context context);
}
