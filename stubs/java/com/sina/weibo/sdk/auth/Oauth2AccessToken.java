// Stand-in for the old Weibo SDK: the access token handed over by Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresTimeMillis;

    private Oauth2AccessToken(String token, long expiresTimeMillis) {
        this.token = token;
        this.expiresTimeMillis = expiresTimeMillis;
    }

    /**
     * Reads access_token and expires_in (seconds) as Weibo hands them over.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        long expiresIn;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            expiresIn = 0;
        }
        return new Oauth2AccessToken(values.getString("access_token"),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTimeMillis;
    }

    public String getToken() {
        return token;
    }
}
