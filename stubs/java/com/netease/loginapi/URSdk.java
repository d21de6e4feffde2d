// Stand-in for the URS sign-in SDK: its entry point.
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;

public class URSdk {

    /** The keys of the real service are not used: the local server needs none. */
    public static void createAPI(Context context, String product, String serverPubKey, String clientPriKey) {
        NEConfig.setProduct(product);
    }

    public static URSAPIBuilder customize(URSAPICallback callback) {
        return new URSAPIBuilder(callback);
    }
}
