// Stand-in for the maker's ysdk library: its start-up entry point.
package com.youdao.ysdk;

import android.content.Context;

public class YSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
