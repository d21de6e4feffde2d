// Stand-in for the old Weibo SDK: sign-in hands over the token of the Weibo user named by the system property sso.user (see the Stand-ins paragraph of README.md).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /**
     * Seconds a handed-over token stays valid (30 days).
     */
    private static final String EXPIRES_IN = "2592000";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String user = System.getProperty("sso.user", "user1");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("access_token", "weibo-token-" + user);
                values.putString("expires_in", EXPIRES_IN);
                listener.onComplete(values);
            }
        });
    }

    /**
     * The answer goes straight to the listener given to authorize, never through an activity result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
