package com.youdao.device;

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
    private static String mIMEI;

    /**
     * Get device IMEI, first from shared preferences, then from the device ID
     */
    public static String getIMEI(Context context) {
        return getIMEI(context, (File) null);
    }

    /**
     * Get device IMEI, first from shared preferences, then from the device ID;
     * a device ID listed in the file is replaced by a random UUID
     *
     * @param file
     *            file with one IMEI per line
     */
    public static String getIMEI(Context context, File file) {
        if (mIMEI == null) {
            FileInputStream inputStream = null;
            try {
                if (file != null && file.canRead()) {
                    inputStream = new FileInputStream(file);
                }
            } catch (Exception e) {
            }
            mIMEI = getIMEI(context, inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return mIMEI;
    }

    /**
     * Get device IMEI, first from shared preferences, then from the device ID;
     * a device ID listed in the stream is replaced by a random UUID
     *
     * @param inputStream
     *            stream with one IMEI per line
     */
    public static String getIMEI(Context context, InputStream inputStream) {
        if (mIMEI == null) {
            mIMEI = PrefsUtil.getIMEI(context, null);
            if (mIMEI == null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mIMEI = tm.getDeviceId();
                if (mIMEI == null || mIMEI.equals("")) {
                    mIMEI = UUID.randomUUID().toString();
                } else if(checkIMEI(mIMEI, inputStream)){
                    mIMEI = UUID.randomUUID().toString();
                }
                PrefsUtil.setIMEI(context, mIMEI);
            }
        }
        return mIMEI;
    }

    private static boolean checkIMEI(String imei, InputStream inputStream) {
        if (imei == null || inputStream == null) {
            return false;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (imei.equalsIgnoreCase(line)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Get the current wifi connection info.
     */
    public static WifiInfo getWifiInfo(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Get wifi SSID
     *
     * @return the SSID of wifi
     */
    public static String getSSID(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    /**
     * Get wifi MAC address
     *
     * @return the MAC address of wifi
     */
    public static String getMacAddress(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        String macAddress = null;
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    /**
     * Get current active network information
     *
     * @return the active network info
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Check whether current using wifi network
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if(networkInfo == null){
            return false;
        }
        boolean isConnecting = networkInfo.isConnected()
                || networkInfo.getState() == NetworkInfo.State.CONNECTING;
        return isConnecting && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Check whether current network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Get the device rotation
     */
    @SuppressLint("NewApi")
    public static int getRotation(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
            return display.getOrientation();
        } else {
            return display.getRotation();
        }
    }

    /**
     * Get the display metrics
     * 
     * @return the default display metrics of device
     */
    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * Get the display metrics defined by resource
     * 
     * @return the display metrics of device
     */
    public static DisplayMetrics getResourceDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Convert dip to pixel
     * @param dpValue dip value
     * @return pixel
     */
    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * Convert pixel to dip
     * @return dip
     */
    public static int px2dip(Context context, float pixel) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        return (int) (pixel / dm.density + 0.5f);
    }
    
    /**
     * Convert sp to pixel
     * @return pixel
     */
    public static int sp2px(Context context, float spValue) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        return (int) (spValue * dm.scaledDensity + 0.5f);
    }
    
    /**
     * Convert pixel to sp
     * @return sp
     */
    public static float px2sp(Context context, float pixel) {
        DisplayMetrics dm = getResourceDisplayMetrics(context);
        return pixel / dm.scaledDensity;
    }

    /**
     * To saving device's basic info into SharePrefernces
     *
     */
    static class PrefsUtil {
        private static final String mNameSpace = "yddevice";
        private static final String TYPE_IMEI = "imei";
        private static volatile SharedPreferences mPrefs;

        private PrefsUtil() {

        }

        private static SharedPreferences getSharePreferences(Context context) {
            if (mPrefs == null) {
                mPrefs = context.getApplicationContext().getSharedPreferences(mNameSpace, Context.MODE_PRIVATE);
            }
            return mPrefs;
        }

        public static String getIMEI(Context context, String defaultValue) {
            return getSharePreferences(context).getString(TYPE_IMEI, defaultValue);
        }

        public static void setIMEI(Context context, String value) {
            getSharePreferences(context).edit().putString(TYPE_IMEI, value).commit();
        }
    }
}
