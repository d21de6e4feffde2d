/*
 * Static holder that builds one Agent from the given context and hands it out; init must run
 * before agent() or context() return non-null values.
 */
package com.youdao.commoninfo;

import android.content.Context;

public class Env {
    
    private static Context CONTEXT;
    private static Agent AGENT;
    
    public static void init(Context context, String appname,String appVendor, String mkt1st, String pdt1st) {
        
        CONTEXT = context;
        AGENT = new Agent(CONTEXT, appname, appVendor, mkt1st, pdt1st);
    }

    /**
     * Shorter form that passes null vendor, market and product values.
     */
    public static void init(Context context, String appname) {

        CONTEXT = context;
        AGENT = new Agent(CONTEXT, appname, null, null, null);
    }

    
    public static Agent agent() {
        return AGENT;
    }
    
    public static Context context() {
        return CONTEXT;
    }
}
