/*
 * Collects device and app facts once at construction (screen size, OS release, escaped device
 * model, a persisted device id, vendor and market values, app version) and turns them into URL
 * query parameters or a map. The constructor runs the init steps in order and reads the stored
 * abtest value; getCommonInfo() and getCommonInfoWithoutAnd() build their strings on first call
 * and cache them, while getCommonInfoWithoutVendor() rebuilds on every call. The device id,
 * vendor, abtest and newui values live in the default SharedPreferences, which this class both
 * reads and writes. After updateAbtest(), readAbtest() is what refreshes the cached strings.
 */
package com.youdao.commoninfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Agent {

    /**
     * Keys used both in the query strings and in getCommonInfoMap().
     */
    public static final String STATS_ABTEST_KEY = "abtest";
    public static final String STATS_IMEI_KEY = "imei";
    public static final String STATS_KEYFROM_KEY = "keyfrom";
    public static final String STATS_MID_KEY = "mid";
    public static final String STATS_VENDOR_KEY = "vendor";
    public static final String STATS_SCREEN_KEY = "screen";
    public static final String STATS_MODEL_KEY = "model";

    private Context mContext;
    private SharedPreferences mPrefs;
    private TelephonyManager telManager;
    private ConnectivityManager connManager;
    private String screen;
    private int screenWidth;
    private int screenHeight;
    private PackageInfo packageInfo;
    private String vendor;
    private boolean newUI;
    /**
     * Field initialisers run before the constructor body, so mid holds the OS release already
     * URL-encoded as UTF-8 (empty on failure) and model holds the escaped device model.
     */
    private String mid = encode(Build.VERSION.RELEASE);
    private String model = escapeSource(Build.MODEL);
    private String imei;
    /**
     * Static, so setName() on any Agent changes keyFrom() for all of them; the constructor always
     * overwrites this default with the given app name.
     */
    private static String name = "dictapp";
    private String mkt;
    private String pdt;

    /**
     * Lazily built caches; null means not built yet.
     */
    private String commonInfo;
    private String commonInfoWithoutAnd;

    private String abtest;

    /**
     * mPrefs and telManager are assigned before the init steps because initIMEI() and initVendor()
     * read them.
     */
    Agent(Context context, String appname, String appvendor, String mkt1st, String pdt1st) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        initMisc();
        initIMEI();
        initVendor(appvendor);
        initMkt1st(mkt1st);
        initPdt(pdt1st);
        setName(appname);
        // Only the stored abtest is read here; newUI stays false until readAbtest() runs.
        abtest = mPrefs.getString(STATS_ABTEST_KEY, null);
    }
    /**
     * Built fresh on every call and never cached; same parameters as getCommonInfo() except
     * vendor, each pair prefixed with '&' so the result can be appended to a URL that already has
     * a query string.
     */
    public String getCommonInfoWithoutVendor() {
        StringBuffer sb = new StringBuffer();
        sb.append("&").append(STATS_KEYFROM_KEY).append("=").append(URLEncoder.encode(keyFrom()));
        sb.append("&").append(STATS_MODEL_KEY).append("=").append(URLEncoder.encode(model()));
        sb.append("&").append(STATS_MID_KEY).append("=").append(URLEncoder.encode(mid()));
        sb.append("&").append(STATS_IMEI_KEY).append("=").append(URLEncoder.encode(imei()));
        sb.append("&").append(STATS_SCREEN_KEY).append("=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest))
            sb.append("&").append(STATS_ABTEST_KEY).append("=").append(URLEncoder.encode(abtest()));
        sb.append("&").append("Mkt1st").append("=").append(URLEncoder.encode(Mkt1st()));
        sb.append("&").append("Mkt").append("=").append(URLEncoder.encode(Mkt()));
        sb.append("&").append("Pdt").append("=").append(URLEncoder.encode(Pdt()));
        return sb.toString();
    }
    /**
     * Built once and cached, so later changes (abtest via updateAbtest(), name via setName()) do
     * not appear until readAbtest() rebuilds it. Example shape:
     * &keyfrom=dictapp.1.0.android&model=...&mid=...&imei=...&vendor=...&screen=1080x1920&Mkt1st=...&Mkt=...&Pdt=...
     */
    public String getCommonInfo() {
        String info = this.commonInfo;
        if (info == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("&").append(STATS_KEYFROM_KEY).append("=").append(URLEncoder.encode(keyFrom()));
            sb.append("&").append(STATS_MODEL_KEY).append("=").append(URLEncoder.encode(model()));
            // mid is already encoded and is encoded again here; for a release such as 8.1.0 both
            // passes leave it unchanged.
            sb.append("&").append(STATS_MID_KEY).append("=").append(URLEncoder.encode(mid()));
            sb.append("&").append(STATS_IMEI_KEY).append("=").append(URLEncoder.encode(imei()));
            sb.append("&").append(STATS_VENDOR_KEY).append("=").append(URLEncoder.encode(vendor()));
            sb.append("&").append(STATS_SCREEN_KEY).append("=").append(URLEncoder.encode(screen()));
            // abtest is the only value checked for emptiness; the others go to the one-argument
            // URLEncoder.encode, which uses the platform default charset, exactly as they are.
            if (!TextUtils.isEmpty(abtest))
                sb.append("&").append(STATS_ABTEST_KEY).append("=").append(URLEncoder.encode(abtest()));
            sb.append("&").append("Mkt1st").append("=").append(URLEncoder.encode(Mkt1st()));
            sb.append("&").append("Mkt").append("=").append(URLEncoder.encode(Mkt()));
            sb.append("&").append("Pdt").append("=").append(URLEncoder.encode(Pdt()));

            this.commonInfo = sb.toString();
        }
        return this.commonInfo;
    }

    /**
     * Same parameters as getCommonInfo() but the first pair has no leading '&', so it can serve as
     * a whole query string; cached the same way.
     */
    public String getCommonInfoWithoutAnd() {
        String info = this.commonInfoWithoutAnd;
        if (info == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("").append(STATS_KEYFROM_KEY).append("=").append(URLEncoder.encode(keyFrom()));
            sb.append("&").append(STATS_MODEL_KEY).append("=").append(URLEncoder.encode(model()));
            sb.append("&").append(STATS_MID_KEY).append("=").append(URLEncoder.encode(mid()));
            sb.append("&").append(STATS_IMEI_KEY).append("=").append(URLEncoder.encode(imei()));
            sb.append("&").append(STATS_VENDOR_KEY).append("=").append(URLEncoder.encode(vendor()));
            sb.append("&").append(STATS_SCREEN_KEY).append("=").append(URLEncoder.encode(screen()));
            if (!TextUtils.isEmpty(abtest))
                sb.append("&").append(STATS_ABTEST_KEY).append("=").append(URLEncoder.encode(abtest()));
            sb.append("&").append("Mkt1st").append("=").append(URLEncoder.encode(Mkt1st()));
            sb.append("&").append("Mkt").append("=").append(URLEncoder.encode(Mkt()));
            sb.append("&").append("Pdt").append("=").append(URLEncoder.encode(Pdt()));
            this.commonInfoWithoutAnd = sb.toString();
        }
        return this.commonInfoWithoutAnd;
    }

    /**
     * Rebuilds the getCommonInfo() cache unconditionally; readAbtest() is its caller.
     */
    private void updateCommonInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("&").append(STATS_KEYFROM_KEY).append("=").append(URLEncoder.encode(keyFrom()));
        sb.append("&").append(STATS_MODEL_KEY).append("=").append(URLEncoder.encode(model()));
        sb.append("&").append(STATS_MID_KEY).append("=").append(URLEncoder.encode(mid()));
        sb.append("&").append(STATS_IMEI_KEY).append("=").append(URLEncoder.encode(imei()));
        sb.append("&").append(STATS_VENDOR_KEY).append("=").append(URLEncoder.encode(vendor()));
        sb.append("&").append(STATS_SCREEN_KEY).append("=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest))
            sb.append("&").append(STATS_ABTEST_KEY).append("=").append(URLEncoder.encode(abtest()));
        sb.append("&").append("Mkt1st").append("=").append(URLEncoder.encode(Mkt1st()));
        sb.append("&").append("Mkt").append("=").append(URLEncoder.encode(Mkt()));
        sb.append("&").append("Pdt").append("=").append(URLEncoder.encode(Pdt()));
        this.commonInfo = sb.toString();
    }

    /**
     * Rebuilds the getCommonInfoWithoutAnd() cache unconditionally.
     */
    private void updateCommonInfoWithoutAnd() {
        StringBuffer sb = new StringBuffer();
        sb.append("").append(STATS_KEYFROM_KEY).append("=").append(URLEncoder.encode(keyFrom()));
        sb.append("&").append(STATS_MODEL_KEY).append("=").append(URLEncoder.encode(model()));
        sb.append("&").append(STATS_MID_KEY).append("=").append(URLEncoder.encode(mid()));
        sb.append("&").append(STATS_IMEI_KEY).append("=").append(URLEncoder.encode(imei()));
        sb.append("&").append(STATS_VENDOR_KEY).append("=").append(URLEncoder.encode(vendor()));
        sb.append("&").append(STATS_SCREEN_KEY).append("=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest))
            sb.append("&").append(STATS_ABTEST_KEY).append("=").append(URLEncoder.encode(abtest()));
        sb.append("&").append("Mkt1st").append("=").append(URLEncoder.encode(Mkt1st()));
        sb.append("&").append("Mkt").append("=").append(URLEncoder.encode(Mkt()));
        sb.append("&").append("Pdt").append("=").append(URLEncoder.encode(Pdt()));
        this.commonInfoWithoutAnd = sb.toString();
    }

    /**
     * Reloads abtest and the newui flag from preferences and then rebuilds both cached strings, so
     * this is the step that makes an updateAbtest() value appear in getCommonInfo().
     */
    public void readAbtest() {
        abtest = mPrefs.getString(STATS_ABTEST_KEY, null);
        newUI = mPrefs.getBoolean("newui", false);
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

    /**
     * Persists synchronously and updates the field but leaves the cached strings as they were;
     * getCommonInfoWithoutVendor() and getCommonInfoMap() see the new value at once.
     */
    public void updateAbtest(String abtest) {
        mPrefs.edit().putString(STATS_ABTEST_KEY, abtest).commit();
        this.abtest = abtest;
    }

    public boolean newUI() {
        return newUI;
    }

    /**
     * Only writes the preference; newUI() keeps returning the old value until readAbtest() reloads
     * it.
     */
    public void updateNewUI(boolean newUI) {
        mPrefs.edit().putBoolean("newui", newUI).commit();
    }

    public String abtest() {
        return abtest;
    }

    public String imei() {
        return imei;
    }

    public PackageInfo pkgInfo() {

        return packageInfo;
    }

    /**
     * Reads versionName from packageInfo, which initMisc() leaves null when the package lookup
     * fails.
     */
    public String version() {
        return packageInfo.versionName;
    }

    public String screen() {
        return screen;
    }

    public int screenWidth() {

        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public String vendor() {
        return vendor;
    }

    public String mid() {
        return mid;
    }

    public String model() {
        return model;
    }

    /**
     * Returns the vendor, not the mkt1st constructor argument; that argument is stored in mkt and
     * reported under Mkt.
     */
    public String Mkt1st() {
        return vendor();
    }

    public String Mkt() {
        return mkt;
    }

    public String Pdt() {
        return pdt;
    }

    public String UA() {
        return "android";
    }

    /**
     * Maps the active connection to wifi, 2g, 3g or 4g by type and mobile subtype; no connectivity
     * service or no active network gives unknown, and any type or subtype not listed falls back to
     * NetworkInfo.getTypeName().
     */
    public String network() {
        if (connManager == null) {
            return "unknown";
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null) {
            return "unknown";
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return "wifi";
        case ConnectivityManager.TYPE_MOBILE:
            switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            default:
                return info.getTypeName();
            }
        default:
            return info.getTypeName();
        }
    }

    /**
     * Example: name dictapp and versionName 1.0 give dictapp.1.0.android.
     */
    public String keyFrom() {
        return name + "." + version() + "." + UA();
    }

    /**
     * Keeps ASCII letters, digits, '.', '_', '-' and '/', turns spaces into '_' and drops every
     * other character, e.g. Model X-1 (a) becomes Model_X-1_a.
     */
    private String escapeSource(String source) {
        StringBuilder sb = new StringBuilder();
        for (char c : source.toCharArray()) {
            // a~z
            if (c >= 97 && c <= 122) {
                sb.append(c);
                continue;
            }
            // A~Z
            if (c >= 65 && c <= 90) {
                sb.append(c);
                continue;
            }
            // 0~9
            if (c >= 48 && c <= 57) {
                sb.append(c);
                continue;
            }
            // '.', '_', '-', '/'
            if (c == 46 || c == 95 || c == 45 || c == 47) {
                sb.append(c);
                continue;
            }
            // space becomes '_', anything else is dropped
            if (c == 32)
                sb.append('_');
        }
        return sb.toString();
    }

    /**
     * Reads this app's own PackageInfo (left null if not found) and the display size in pixels;
     * screen is width x height, e.g. 1080x1920.
     */
    private void initMisc() {
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screen = dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Returns an empty string instead of throwing when encoding fails.
     */
    private String encode(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The id is resolved once and persisted under deviceId: a stored value wins, otherwise the
     * telephony device id, otherwise a random UUID. Storing it keeps the value stable across
     * launches, and later launches never ask telephony again.
     */
    private void initIMEI() {
        String id = mPrefs.getString("deviceId", null);
        if (id == null) {
            id = telManager.getDeviceId();
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            mPrefs.edit().putString("deviceId", id).commit();
        }
        imei = id;
    }

    /**
     * Sources in order: a non-empty argument (not persisted), then the stored vendor preference,
     * then the first line of assets/vendor.txt, trimmed and persisted. An empty first line gives
     * EMPTY_VENDOR, a missing file NO_SET_VENDOR and any other read error ERROR_VENDOR; none of
     * these markers is stored, so the file is read again on the next launch.
     */
    private void initVendor(String appVendor) {
        if (!TextUtils.isEmpty(appVendor)) {
            vendor = appVendor;
        } else {
            InputStream input = null;
            try {
                vendor = mPrefs.getString("vendor", null);
                if (!TextUtils.isEmpty(vendor))
                    return;
                input = mContext.getAssets().open("vendor.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                vendor = reader.readLine();
                input.close();
                if (!TextUtils.isEmpty(vendor)) {
                    vendor = vendor.trim();
                    mPrefs.edit().putString("vendor", vendor).commit();
                } else {
                    vendor = "EMPTY_VENDOR";
                }
            } catch (FileNotFoundException e) {
                vendor = "NO_SET_VENDOR";
            } catch (IOException e) {
                vendor = "ERROR_VENDOR";
            }
        }
    }

    private void initMkt1st(String mkt1st) {
        mkt = mkt1st;
    }

    private void initPdt(String pdt1st) {
        pdt = pdt1st;
    }

    /**
     * Assigns the static name; strings already cached keep the previous keyfrom.
     */
    public void setName(String appname) {

        name = appname;
    }

    /**
     * Raw, unencoded values keyed like the query strings, skipping any that are null (mid, though,
     * is already encoded); keyFrom() is never null because it is a concatenation, and Mkt1st again
     * carries the vendor.
     */
    public Map<String, String> getCommonInfoMap() {

        Map<String, String> infoMap = new HashMap<String, String>();

        if (abtest() != null) {
            infoMap.put(STATS_ABTEST_KEY, abtest());
        }
        if (imei() != null) {
            infoMap.put(STATS_IMEI_KEY, imei());
        }
        if (keyFrom() != null) {
            infoMap.put(STATS_KEYFROM_KEY, keyFrom());
        }
        if (mid() != null) {
            infoMap.put(STATS_MID_KEY, mid());
        }
        if (vendor() != null) {
            infoMap.put(STATS_VENDOR_KEY, vendor());
        }
        if (screen() != null) {
            infoMap.put(STATS_SCREEN_KEY, screen());
        }

        if (model() != null) {
            infoMap.put(STATS_MODEL_KEY, model());
        }

        if (Mkt() != null) {
            infoMap.put("Mkt", Mkt());
        }

        if (Mkt1st() != null) {
            infoMap.put("Mkt1st", Mkt1st());
        }

        if (Pdt() != null) {
            infoMap.put("Pdt", Pdt());
        }

        return infoMap;

    }

}
