/*
 * Converts millisecond timestamps to date strings with SimpleDateFormat and reads the current time
 * in milliseconds; a new formatter is built on each call.
 */
package com.youdao.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * 将毫秒数格式化为日期字符串
     *
     * @param sTime Long 日期的毫秒数
     */
    public static String getSimpleDate(long sTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String sStr = "";

        try {
            sStr = format.format(new Date(sTime));

        } catch (Exception e) {
           e.printStackTrace();
        }
        return sStr;

    }


    /**
     * The pattern is parsed by the constructor outside the try, so an invalid pattern throws to
     * the caller instead of returning an empty string.
     */
    public static String getSimpleDate(long sTime, String format0) {
        SimpleDateFormat format = new SimpleDateFormat(format0);
        String sStr = "";

        try {
            sStr = format.format(new Date(sTime));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sStr;

    }

    public static long getNowTimestamp() {
        return new Date().getTime();
    }
}
