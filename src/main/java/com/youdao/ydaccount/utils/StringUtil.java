/*
 * Helpers for building requests: UTF-8 URL encoding that gives "" for null or failure, and an MD5
 * form taken from the shared StringUtils.
 */
package com.youdao.ydaccount.utils;

import com.youdao.tools.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {
    /**
     * A null string or a failed encoding gives "".
     */
    public static String URLEncodeUTF8(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes '+', e.g. "a b" gives "a+b".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String convertToMD5Format(String str) {
        return StringUtils.convertToMD5Format(str);
    }
}
