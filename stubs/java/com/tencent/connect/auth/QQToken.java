// Stand-in for the QQ open SDK: the access token and open id of the signed-in QQ user.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public QQToken(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is in seconds, as QQ hands it over.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expireTimeMillis;
    }
}
