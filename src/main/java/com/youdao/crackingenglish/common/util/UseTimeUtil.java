/*
 * Accumulates usage time: startUse records a timestamp, and endUse adds the milliseconds elapsed
 * since then to a running total stored in preferences. The two calls are meant to pair in that
 * order.
 */
package com.youdao.crackingenglish.common.util;

import com.youdao.crackingenglish.common.constant.PreferenceConsts;
import com.youdao.tools.PreferenceUtil;

public class UseTimeUtil {
    static long startTime;
    static long endTime;

    public static void startUse() {
        startTime = System.currentTimeMillis();
    }

    public static void endUse() {
        endTime = System.currentTimeMillis();
        long intervalTime = endTime - startTime;
        long totalInterval = PreferenceUtil.getLong(PreferenceConsts.USE_INTERVAL, PreferenceConsts.USE_INTERVAL_DFV);
        PreferenceUtil.putLong(PreferenceConsts.USE_INTERVAL, totalInterval + intervalTime);
    }
}
