// Stand-in for the QQ open SDK: sign-in hands over the token of the QQ user named by the system property sso.user (see the Stand-ins paragraph of README.md).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /**
     * Seconds a handed-over token stays valid (90 days).
     */
    private static final String EXPIRES_IN = "7776000";

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The sign-in stand-in answers in place of the QQ app, so sign-in is always possible.
     */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        handOverToken(listener);
        return 0;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        handOverToken(listener);
        return 0;
    }

    /**
     * Answers come straight to the listener given to login, never through an activity result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void logout(Context context) {
        qqToken.setAccessToken(null, "0");
        qqToken.setOpenId(null);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    private static void handOverToken(final IUiListener listener) {
        final String user = System.getProperty("sso.user", "user1");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", "qq-openid-" + user);
                    response.put("access_token", "qq-token-" + user);
                    response.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            }
        });
    }
}
