// Stand-in for the old Weibo SDK: the app's Weibo key, redirect URL and scope for sign-in (the stand-in sign-in needs none of them).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
