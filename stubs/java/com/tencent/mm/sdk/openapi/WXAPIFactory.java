// Stand-in for the old WeChat SDK: creates the WeChat API object.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new SignInWXAPI(context.getApplicationContext());
    }
}
