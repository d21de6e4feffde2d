/*
 * Reads and writes typed values in the app's default SharedPreferences through a Context held in
 * one static field. init must run before any other call, because every method looks the
 * preferences up from CONTEXT each time. All accessors synchronize on the class, and every write
 * commits before returning.
 */
package com.youdao.tools;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    /**
     * Shared by all methods; set only by init and never cleared.
     */
    public static Context CONTEXT;

    /**
     * Any Context works here; the default preferences are resolved from it again on each call.
     */
    public static void init(Context context){
        CONTEXT = context;
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static synchronized int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(CONTEXT).getInt(key, defaultValue);
    }

    /**
     * commit() blocks until the write finishes; its boolean result is dropped here.
     */
    public static synchronized void putInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putInt(key, value).commit();
    }

    public static synchronized float getFloat(String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(CONTEXT).getFloat(key, defaultValue);
    }

    public static synchronized void putFloat(String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putFloat(key, value).commit();
    }

    public static synchronized String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(CONTEXT).getString(key, defaultValue);
    }

    public static synchronized void putString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putString(key, value).commit();
    }

    public static synchronized long getLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(CONTEXT).getLong(key, defaultValue);
    }

    public static synchronized void putLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putLong(key, value).commit();
    }

    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(CONTEXT).getBoolean(key, defaultValue);
    }

    public static synchronized void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putBoolean(key, value).commit();
    }

    /**
     * Deletes the key so later getters return their default value.
     */
    public static synchronized void remove(String key) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().remove(key).commit();
    }

    /**
     * True while the key holds a stored value of any type.
     */
    public static synchronized boolean contains(String key) {
        return  PreferenceManager.getDefaultSharedPreferences(CONTEXT).contains(key);
    }
}
