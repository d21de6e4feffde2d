/*
 * Holds one process-wide set of device and app values and renders them as a URL query fragment
 * that login code appends to request URLs. Callers fill fields through the setters on the lazily
 * created singleton. toString reads the fields only when a URL is built, so a value set later only
 * affects later requests.
 */
package com.youdao.ydaccount.internet;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonInfo {

    /**
     * toString fills each %s in order with an encoded field, and the leading '&' lets the result
     * follow an existing query string directly.
     */
    private static final String COMMON_INFO = "&appVer=%s&keyfrom=%s&model=%s&mid=%s&imei=%s&vendor=%s&screen=%s";
    private static CommonInfo sCommonInfo;

    /**
     * Synchronized so that concurrent first calls create only one instance; the setters themselves
     * are not synchronized.
     */
    public static synchronized  CommonInfo getInstance() {
        if (sCommonInfo == null) {
            sCommonInfo = new CommonInfo();
        }
        return sCommonInfo;
    }

    private String version;
    private String keyfrom;
    private String model;
    private String mid;
    private String imei;
    private String vendor;
    private String screen;
    private String abtest;

    private CommonInfo() {

    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getKeyfrom() {
        return keyfrom;
    }

    public void setKeyfrom(String keyfrom) {
        this.keyfrom = keyfrom;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getAbtest() {
        return abtest;
    }

    public void setAbtest(String abtest) {
        this.abtest = abtest;
    }

    /**
     * Example: version "1.0", model "Pixel 3" and every other field null gives
     * "&appVer=1.0&keyfrom=&model=Pixel+3&mid=&imei=&vendor=&screen=". abtest is added only when
     * non-empty and, unlike the other fields, without encoding.
     */
    @Override
    public String toString() {
        String commonInfo = String.format(COMMON_INFO,
                encode(version), encode(keyfrom), encode(model),
                encode(mid), encode(imei), encode(vendor), encode(screen));
        if (!TextUtils.isEmpty(abtest)) {
            commonInfo = commonInfo + "&abtest=" + abtest;
        }
        return commonInfo;
    }

    private String encode(String text) {
        // Null and empty both become an empty string, so a field never prints as "null".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this raw-text fallback is not expected to run.
            return text;
        }
    }
}
