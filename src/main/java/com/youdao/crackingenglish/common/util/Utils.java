/*
 * Static helpers: a click debouncer that keeps the time of the last accepted click, two regex
 * checks for an eleven-digit number starting with 1 and a six-digit code, and a process-wide
 * sequence counter.
 */
package com.youdao.crackingenglish.common.util;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static long sLastClickTime;

    public static boolean isFastClick() {
        long curTime = System.currentTimeMillis();
        // A click 1 to 299 ms after the last accepted one is rejected and does not move the
        // timestamp, so the window always counts from the last accepted click. A difference of
        // zero or less counts as accepted.
        if (0 < curTime - sLastClickTime && curTime - sLastClickTime < 300) {
            return true;
        }
        sLastClickTime = curTime;
        return false;
    }

    public static boolean isPhoneNumString(String string) {
        if (TextUtils.isEmpty(string)) return false;
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(string);
        return m.matches();
    }

    public static boolean isVerificationCode(String string) {
        if (TextUtils.isEmpty(string)) return false;
        Pattern p = Pattern.compile("^\\d{6}$");
        Matcher m = p.matcher(string);
        return m.matches();
    }

    private static AtomicInteger sSequence = new AtomicInteger();

    /**
     * Returns 0, 1, 2, and so on without repeats across threads until the int wraps around.
     */
    public static int generateSequence() {
        return sSequence.getAndIncrement();
    }
}
