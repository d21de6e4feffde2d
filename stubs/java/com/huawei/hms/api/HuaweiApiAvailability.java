// Stand-in for the Huawei Mobile Services SDK: no connection error can be resolved by the user here (no HMS app to update).
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
