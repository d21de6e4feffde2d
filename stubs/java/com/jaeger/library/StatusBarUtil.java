// Stand-in for the StatusBarUtil library: sets the colour of the status bar's icons and text (dark or light).
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {
    private StatusBarUtil() {
    }

    /**
     * Dark icons and text, for a light status bar.
     */
    public static void setDarkMode(Activity activity) {
        setDarkIcons(activity, true);
    }

    /**
     * Light icons and text, for a dark status bar.
     */
    public static void setLightMode(Activity activity) {
        setDarkIcons(activity, false);
    }

    private static void setDarkIcons(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
