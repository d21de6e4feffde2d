/*
 * Reads device facts through Android system services: a per-install device identifier, wifi and
 * active-network state, display rotation and metrics, and dp/sp/px unit conversions. The
 * identifier is resolved once per process and cached in a static field. The first lookup tries the
 * private preference store, then the telephony device id, and falls back to a random UUID when
 * that id is empty or appears in an optional line-per-id stream. The chosen value is written back
 * to preferences, so later runs return the same string. The other methods keep no state and query
 * the system service on every call.
 */
package com.youdao.jssdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class YDDevice {

    /**
     * Cached identifier; once it is non-null, every getIMEI overload returns it without touching
     * the file, the preferences or the telephony service.
     */
    private static String mIMEI = null;


    /**
     * 获取IMEI
     * @param context
     * @return 串号
     */
    public static String getIMEI(Context context) {
        // With no file there is no list to check against, so only a null or empty device id is
        // replaced by a UUID.
        return getIMEI(context, (File) null);
    }

    public static String getIMEI(Context context, File dic) {
        if (mIMEI == null) {
            FileInputStream stream = null;
            if(dic != null) {
                try {
                    // The file is opened only when the cache is empty and the file is readable;
                    // any failure leaves stream null, which skips the list check instead of
                    // aborting the lookup.
                    if (dic.canRead()) {
                        stream = new FileInputStream(dic);
                    }
                } catch (Exception e) {
                }
            }
            mIMEI = getIMEI(context, stream);
            // Closed here even when the lookup never read it, for example when a stored preference
            // value already existed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return mIMEI;
    }

    public static String getIMEI(Context context, InputStream stream) {
        if (mIMEI == null) {
            // A stored value wins, so a UUID generated on an earlier run is reused and the
            // telephony service is not queried.
            mIMEI = PrefsUtil.getIMEI(context, null);
            if (mIMEI == null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mIMEI = tm.getDeviceId();
                if (mIMEI == null || mIMEI.equals("")) {
                    mIMEI = UUID.randomUUID().toString();
                } else if (checkIMEI(mIMEI, stream)) {
                    mIMEI = UUID.randomUUID().toString();
                }
                // Stored with commit, which writes synchronously, so the id survives process
                // restarts.
                PrefsUtil.setIMEI(context, mIMEI);
            }
        }
        return mIMEI;
    }

    // 串号出现在给定的列表中时返回true
    private static boolean checkIMEI(String local, InputStream stream) {
        // Without a stream there is nothing to compare against, so the id is kept.
        if(local == null || stream == null) return false;

        BufferedReader rd = null;
        try {
            // Closing this reader in the finally block also closes the caller's stream.
            rd = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            while((line = rd.readLine()) != null) {
                // Matching ignores case but not surrounding whitespace, so a line with trailing
                // spaces does not match.
                if(local.equalsIgnoreCase(line)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A read error counts as not listed, so the telephony id is kept.
            return false;
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }


    /**
     * 获取WifiInfo
     * @param context
     * @return wifiInfo
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * 获取wifi的ssid
     * @param context
     * @return ssid
     */
    public static String getSSID(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        return (wifiInfo != null) ? wifiInfo.getSSID(): null;
    }

    /**
     * 获取wifi的mac地址
     * @param context
     * @return macAddress
     */
    public static String getMacAddress(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        return (wifiInfo != null) ? wifiInfo.getMacAddress(): null;
    }

    /**
     * 获取NetworkInfo
     * @param context
     * @return NetworkInfo
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 获取WIFI网络是否已连接
     * @param context
     * @return 是或否
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // A wifi network that is still connecting counts as connected here, unlike in
        // isNetworkConnected.
        return (networkInfo != null && (networkInfo.isConnected() || networkInfo
                        .getState() == NetworkInfo.State.CONNECTING)
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取网络是否已连接
     * @param context
     * @return 是或否
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Unlike isWifiConnected, this requires a fully connected network, of any type.
        return (networkInfo != null && networkInfo.isConnected());
    }

    @SuppressLint("NewApi")
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        int rotation;
        // Below API 8 the older getOrientation call is used; newer releases use getRotation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            rotation = display.getOrientation();
        } else {
            rotation = display.getRotation();
        }
        return rotation;
    }

    /**
     * Get DisplayMetrics with current Display
     * @param context
     * @return
     */
    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        // Fills a fresh object from the window manager's default display, whereas the conversion
        // methods below read the Resources metrics instead.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * Get DisplayMetrics with Context's default Resource.
     * @param context
     * @return
     */
    public static DisplayMetrics getResourceDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Value of dp to value of px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        final float scale = dm.density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * Value of px to value of dp
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        final float scale = dm.density;
        // Same rounding in reverse: 45px at density 2.0 gives 22.5 + 0.5 = 23.0, so 23.
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * Value of sp to value of px
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        // scaledDensity includes the user's font-size setting, so sp and dp give different results
        // when font scaling is not 1.
        final float fontScale = dm.scaledDensity;
        return (int)(spValue * fontScale + 0.5f);
    }

    /**
     * Value of px to value of sp
     * @param context
     * @param pxValue
     * @return
     */
    public static float px2sp(Context context, float pxValue) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        final float fontScale = dm.scaledDensity;
        // Returns an unrounded float, unlike the other three conversions.
        return pxValue / fontScale;
    }

    /**
     * Wraps one private preferences file whose single key holds the device identifier.
     */
    static class PrefsUtil {
        private static final String mNameSpace = "yddevice";

        private static volatile SharedPreferences mPrefs;

        private PrefsUtil() {
        }

        private static final String TYPE_IMEI = "imei";

        private static SharedPreferences getSharePreferences(Context context) {
            if(mPrefs == null) {
                // The application context keeps the cached instance from holding an Activity; the
                // instance is created once and then reused.
                mPrefs = context.getApplicationContext().getSharedPreferences(mNameSpace, Context.MODE_PRIVATE);
            }
            return mPrefs;
        }

        public static String getIMEI(Context context, String defaultValue) {
            SharedPreferences sp = getSharePreferences(context);
            return sp.getString(TYPE_IMEI, defaultValue);
        }

        public static void setIMEI(Context context, String value) {
            SharedPreferences sp = getSharePreferences(context);
            sp.edit().putString(TYPE_IMEI, value).commit();
        }
    }
}
