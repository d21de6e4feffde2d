// Stand-in for the QQ open SDK: the QQ profile of the token's user (ret 100030 when the token is not valid).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final int RET_NOT_AUTHORIZED = 100030;
    private static final String TOKEN_PREFIX = "qq-token-";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * This stub builds the profile locally, taking the nickname from the token after its prefix,
     * while the QQ SDK asks QQ's servers for it.
     */
    public void getUserInfo(final IUiListener listener) {
        final String accessToken = token.getAccessToken();
        final boolean valid = token.isSessionValid() && accessToken.startsWith(TOKEN_PREFIX);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    if (valid) {
                        response.put("ret", 0);
                        response.put("msg", "");
                        response.put("nickname", accessToken.substring(TOKEN_PREFIX.length()));
                    } else {
                        response.put("ret", RET_NOT_AUTHORIZED);
                        response.put("msg", "token is not authorized");
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            }
        });
    }
}
