/*
 * Helpers used around the bridge: turning a Uri into a local file path, prefixing bare paths with
 * the file scheme, parsing JSON with Gson, checking a host against a fixed domain, and describing
 * network type and screen orientation as short strings. Every method is static and keeps no state.
 * Failures are mostly reported through return values such as null, false or "unknown".
 */
package com.youdao.jssdk.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

public class YDKUtils {

    private static final String TAG = "YDKUtils";

    /**
     * 获取Uri对应的本地文件路径
     *
     * @param context
     *            设备上下文
     * @param uri
     *            资源标识
     * @return Path
     */
    public static String getLocalPathUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String path = null;
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are resolved through the MediaStore DATA column; other schemes, such as
            // http, fall through and return null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider lacks the column, which leaves
                    // path null.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 文件路径前加 file:// 前缀
     *
     * @param path
     * @return
     */
    public static String getLocalIdByPath(String path) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return "file://" + path;
        } else {
            return path;
        }
    }

    /**
     * 转换为对应的jsonBean
     *
     * @param json
     * @param objectClass
     * @return Object<T>
     */
    public static <T> T getObjectFromJson(String json, Class<T> objectClass) {
        T object = null;
        try {
            // A new Gson is built on each call; malformed JSON is logged and yields null.
            object = new Gson().fromJson(json, objectClass);
        } catch (Exception ex) {
            Logcat.e(TAG, "YDKUtils getObjectFromJson error", ex);
        }
        return object;
    }

    /**
     * 判断地址是否属于有道域名
     *
     * @param uri
     * @return
     */
    public static boolean isYoudaoDomain(String uri) {
        try {
            String host = Uri.parse(uri).getHost();
            // Matches the exact domain or any subdomain; the leading dot keeps a host that only
            // ends in the same letters from matching. A Uri without a host gives null, and the
            // resulting exception is caught and returned as false.
            return host.equals("youdao.com") || host.endsWith(".youdao.com");
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Uses isAvailable rather than isConnected, so a network that could connect but is not yet
        // connected still counts.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return 网络类型
     */

    public static String network(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "unknown";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "unknown";
        }
        int nType = info.getType();
        switch (nType) {
            case ConnectivityManager.TYPE_MOBILE:
                int nSubType = info.getSubtype();
                switch (nSubType) {
                    // Any mobile subtype other than unknown, EDGE or GPRS, including LTE, is
                    // reported as "3g".
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "unknown";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2g";
                    default:
                        return "3g";
                }
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            default:
                // Other types, such as ethernet, return the platform's own type name.
                return info.getTypeName();
        }
    }

    public static String orientation(Context context) {
        // Any value that is not landscape, including undefined, maps to portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "orientationLandscape";
        } else {
            return "orientationPortrait";
        }
    }
}
