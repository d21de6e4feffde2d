/*
 * Holds server base addresses and turns relative paths into full URLs. getPronouceUrl prefixes
 * audio paths. getUrlCompletion prefixes request paths with the test or production server, chosen
 * by Consts.INSTANCE.getDevelopMode() on each call.
 */
package com.youdao.crackingenglish.common.constant;

import android.net.Uri;
import android.text.TextUtils;

public class HttpConsts {

    public static final String STATS_URL = "";

    public static final String ACCOUNT_SERVER = "https://dict.youdao.com/login/acc/";
    public static final String SERVER = "http://oral.youdao.com/oral/";
    public static final String SERVER_TEST = "http://test-oral.youdao.com/oral/";

    public static final String PROUNOUCE_SERVER = "http://dict.youdao.com/dictvoice?audio=";
    public static final String NLP_SERVER = "http://oral-ai.youdao.com";

    public static String getPronouceUrl(String url) {
        // A string that already has a scheme is returned unchanged; one without, such as "hello",
        // gets the pronunciation prefix. Null or empty input comes back as is.
        if (!TextUtils.isEmpty(url)) {
            if (Uri.parse(url).getScheme() == null) {
                return PROUNOUCE_SERVER + url;
            }
        }
        return url;
    }

    public static String getUrlCompletion(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            // The leading slash is removed because both base addresses end with one, so
            // "/user/info" becomes SERVER + "user/info". Unlike getPronouceUrl, there is no empty
            // check here, so url is expected to be non-null.
            if (url.startsWith("/")) {
                url = url.substring(1);
            }

            if (Consts.INSTANCE.getDevelopMode()) {
                return SERVER_TEST + url;
            } else {
                return SERVER + url;
            }
        }

        return url;
    }

}
