package com.youdao.ydpaylib;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class HuaweiUtil {

    public static class Rom {
        private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

        /**
         * EMUI reports its version in a system property, e.g. "EmotionUI_3.1"; other ROMs have none.
         */
        public static boolean isEmui() {
            return !TextUtils.isEmpty(getVersion());
        }

        /**
         * The EMUI version property, or "" when it is missing or cannot be read.
         */
        public static String getVersion() {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", String.class, String.class);
                return (String) get.invoke(null, KEY_EMUI_VERSION, "");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
