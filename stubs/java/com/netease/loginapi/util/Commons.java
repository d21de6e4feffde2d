// Stand-in for the URS sign-in SDK: small helpers.
package com.netease.loginapi.util;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class Commons {

    public static <T> boolean inArray(T value, T[] array) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getHostIP(URL url) throws UnknownHostException {
        return InetAddress.getByName(url.getHost()).getHostAddress();
    }

    public static boolean classInstanceOf(Class<?> type, Class<?> superType) {
        return type != null && superType.isAssignableFrom(type);
    }
}
