/*
 * Static URL string helpers built on Android's Uri and TextUtils. getUrl appends query pairs whose
 * values pass through encode, while getParams and getParam split a query back into a map without
 * decoding it. The two domain checks share isHostInDomain, which lower-cases the host and accepts
 * the exact domain or any subdomain. No fields exist, so the methods share no state and can be
 * called in any order.
 */
package com.youdao.crackingenglish.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    public static boolean equalsIgnoreScheme(String firstUrl, String secondUrl) {
        try {
            String firstUri = Uri.parse(firstUrl).getSchemeSpecificPart();
            String secondUri = Uri.parse(secondUrl).getSchemeSpecificPart();
            return TextUtils.equals(firstUri, secondUri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * For each entry the separator is '&' once the buffer holds a '?', otherwise '?'. Example:
     * base "a.com" with {x: "1 2"} gives "a.com?x=1+2". Only values are encoded, the order follows
     * the map's iteration, and a null map returns baseUrl unchanged.
     */
    public static String getUrl(String baseUrl, Map<String, String> map) {
        if (map != null) {
            StringBuffer params = new StringBuffer(baseUrl);
            int keysize = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (params.toString().contains("?")) {
                    params.append('&');
                } else {
                    if (keysize == 0) {
                        params.append('?');
                    } else {
                        params.append('&');
                    }
                }
                keysize++;
                params.append(entry.getKey());
                params.append("=");
                params.append(encode(entry.getValue()));
            }
            return params.toString();
        }
        return baseUrl;
    }

    public static String encode(String str) {
        try {
            // Form encoding turns a space into '+'. On any Throwable, such as a null input, the
            // original string is returned unchanged.
            str = URLEncoder.encode(str, "utf-8");
        } catch (Throwable ignored) {

        }
        return str;
    }

    public static String decode(String str) {
        try {
            // A malformed percent sequence makes URLDecoder throw, and the input then comes back
            // unchanged.
            str = URLDecoder.decode(str, "utf-8");
        } catch (Throwable ignored) {

        }
        return str;
    }

    /**
     * Reads the text after the first '?' with the fragment still attached, skips pieces without
     * '=', and returns the first exact key match undecoded. Example: "a?x=1&y=2" with key "y"
     * gives "2".
     */
    private static String extractUrlKeyValue(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String queryString = "";
        if (url.contains("?")) {
            int i = url.indexOf("?");
            queryString = url.substring(i + 1);
        }

        if (TextUtils.isEmpty(queryString)) {
            return null;
        }
        String[] pairs = queryString.split("&");
        for (String str : pairs) {
            int index = str.indexOf("=");
            if (index != -1) {
                String itemKey = str.substring(0, index);
                String itemValue = str.substring(index + 1);
                if (itemKey.equals(key)) {
                    return itemValue;
                }
            }
        }
        return null;
    }

    public static boolean isYoudaoDomain(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            return isHostInDomain(uri.getHost(), "youdao.com");
        } catch (Throwable ignore) {

        }
        return false;
    }

    public static boolean isKeDomain(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            return isHostInDomain(uri.getHost(), "ke.youdao.com");
        } catch (Throwable ignore) {

        }
        return false;
    }

    private static boolean isHostInDomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        String lowerHost = host.toLowerCase(java.util.Locale.US);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    public static boolean equalsIgnoreParams(String firstUrl, String secondUrl) {
        if (firstUrl == null || secondUrl == null) {
            return false;
        }
        // Everything from the first '?' onward is dropped, but a fragment on a URL without a query
        // stays part of the comparison.
        String firstUri = firstUrl.split("\\?")[0];
        String secondUri = secondUrl.split("\\?")[0];
        return TextUtils.equals(firstUri, secondUri);
    }

    public static Map<String, String> getParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(url)) {
            // The fragment is removed first so that it cannot end up inside the last value.
            if (url.contains("#")) {
                String[] arr = url.split("#");
                url = arr[0];
            }
            String[] arrSplit = url.split("\\?");
            if (arrSplit.length > 1) {
                String[] arrSplitEqual = arrSplit[1].split("&");
                for (String strSplitEqual : arrSplitEqual) {
                    // Pairs with no '=' or an empty value give a single element and are dropped.
                    // In "a=b=c" the value is cut to "b", and for a repeated key the last pair
                    // wins. Example: "a?x=1&y=&z=2#f" gives {x=1, z=2}.
                    String[] arrSplitEqual2 = strSplitEqual.split("=");
                    if (arrSplitEqual2.length > 1) {
                        params.put(arrSplitEqual2[0], arrSplitEqual2[1]);
                    }
                }
            }
        }
        return params;
    }

    public static String getParam(String url, String key) {
        return getParams(url).get(key);
    }

    public static boolean isAppSchema(String url) {
        Uri uri = Uri.parse(url);
        // True for any scheme other than http or https, in any case, and also when the URL has no
        // scheme at all.
        return !"http".equalsIgnoreCase(uri.getScheme())
                && !"https".equalsIgnoreCase(uri.getScheme());
    }

    //打开微信扫一扫
    public static boolean openWechatQrcode(Context context, String url) {
        // Only URLs with this prefix are acted on, and every other URL returns false without doing
        // anything. NEW_TASK is needed when the context is not an Activity. If the launch fails,
        // the user sees a toast and the method returns false.
        if (url.startsWith("weixin://scanqrcode")) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI"));
                intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // 未安装微信或微信所安装的版本不支持
                e.printStackTrace();
                Toast.makeText(context, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    public static boolean isYdStatic(String url) {
        // The substring may occur anywhere in the URL, not only in the host.
        return !TextUtils.isEmpty(url) && url.contains("ydstatic.com");
    }

    public static String addParamW(String url, int w) {
        // Adds w with '&' or '?' depending on whether a query already exists, and never checks for
        // an existing w. Example: "x.ydstatic.com/a.png" with 200 gives
        // "x.ydstatic.com/a.png?w=200".
        if (isYdStatic(url)) {
            if (url.contains("?")) {
                url = url + "&w=" + w;
            } else {
                url = url + "?w=" + w;
            }
        }
        return url;
    }

}
