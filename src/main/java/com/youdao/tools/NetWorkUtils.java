/*
 * Hands the network-availability check to YDKUtils, passing the same Context.
 */
package com.youdao.tools;

import android.content.Context;

import com.youdao.jssdk.common.util.YDKUtils;

public class NetWorkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return YDKUtils.isNetworkAvailable(context);
    }
}
