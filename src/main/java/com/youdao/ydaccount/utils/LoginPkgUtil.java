/*
 * Looks up the version name of an installed package through the PackageManager, turning a missing
 * package into null instead of an exception.
 */
package com.youdao.ydaccount.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class LoginPkgUtil {
    /**
     * Null when the package is not installed.
     */
    public static String getPkgVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
