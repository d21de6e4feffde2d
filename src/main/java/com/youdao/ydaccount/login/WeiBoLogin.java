/*
 * Runs Weibo sign-in. It uses the Weibo SDK single sign-on when the installed Weibo app has a
 * major version of at least 3, and otherwise opens the in-app web login screen. A valid OAuth2
 * token then goes through the same steps as the QQ flow: signal SSO completion, then fetch bind
 * cookies or exchange the token for a session, with results delivered to YDLoginManager. State is
 * per instance; login sets mActivity and mSsoHandler, and onActivityResult needs the handler to
 * finish authorization.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.activity.ThirdPartyWebLoginActivity;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.utils.LoginPkgUtil;
import com.youdao.ydaccountshare.R;
import com.youdao.ydinternet.YDNetworkResponse;

public class WeiBoLogin extends BaseLogin {
    private Activity mActivity;
    private SsoHandler mSsoHandler;

    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";

    @Override
    public void login(Activity activity) {

        mActivity = activity;

        AuthInfo mAuthInfo = new AuthInfo(mActivity.getApplicationContext(), YDAccountShareConfig.getInstance().getWeiboAppKey(),
                YDAccountShareConfig.getInstance().getWeiboRedirectUrl(), YDAccountShareConfig.getInstance().getWeiboScope());
        // The handler is kept in a field because onActivityResult must hand the authorization
        // result back to the same handler.
        mSsoHandler = new SsoHandler(mActivity, mAuthInfo);

        if (this.isSinaSDKSupportSSO()) {
            mSsoHandler.authorize(new AuthListener());
        } else {
            Intent intent = new Intent(mActivity, ThirdPartyWebLoginActivity.class);
            // For the web fallback, the configured Weibo account value tells the web login
            // activity which provider to show.
            intent.putExtra(ThirdPartyWebLoginActivity.KEY_THIRD_PARTY_TYPE, YDAccountShareConfig.getInstance().getWeiboAcc());
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将授权结果交给 SsoHandler 处理
        if (mSsoHandler != null) {
            // The SDK calls AuthListener only after it gets this result; the handler is null if
            // login never ran.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the installed Weibo app's version name and checks its first component. "5.3.0" splits
     * into 5, 3 and 0, and 5 >= 3 gives true; "2.9" gives false. A name with one component, such
     * as "7", gives false because at least two parts are required. A non-numeric first part
     * throws, which is caught and gives false, and a null name gives false.
     */
    private Boolean isSinaSDKSupportSSO() {
        boolean isSinaSDKSupportSSO = false;

        String versionName = LoginPkgUtil.getPkgVersionName(mActivity, WEIBO_PACKAGE_NAME);

        if (versionName != null) {
            try {
                String[] splitSinaSDKVersion = versionName.split("\\.");
                if (splitSinaSDKVersion.length > 1) {
                    int versioinCode = Integer.valueOf(splitSinaSDKVersion[0]);
                    if (versioinCode >= 3) {
                        isSinaSDKSupportSSO = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSinaSDKSupportSSO;
    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            final Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The token must parse and the SDK must consider its session valid; anything else is
            // reported as UNKNOWN.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                // Weibo passes an empty openID, so the token alone identifies the user downstream.
                getSSOLoginInfo(mAccessToken.getToken(), "");
            } else {
                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
        }

        /**
         * A cancelled authorization is ignored here, and the manager is not told.
         */
        @Override
        public void onCancel() {
        }
    }

    private void getSSOLoginInfo(String accessToken, String openID) {
        // Completion is signalled first; with null params nothing further runs.
        YDLoginManager.getInstance(mActivity).deliverSSOComplete();
        if (YDLoginManager.getInstance(mActivity).getParams() != null) {
            if (YDLoginManager.getInstance(mActivity).getParams().isBindAccount()) {
                getBindCookie(accessToken, openID);
            } else {
                LoginLoader.getSSOLoginInfo(mActivity, YDAccountShareConfig.getInstance().getWeiboAcc(), accessToken, openID,
                        new YDLoginManager.NetworkListener<String>() {

                            @Override
                            public void onSuccess(String result) {
                                YDLoginManager.getInstance(mActivity).deliverSuccess(result);
                            }

                            @Override
                            public void onError(LoginException e) {
                                deliverError(e);
                            }
                        });
            }
        }
    }

    private void getBindCookie(String accessToken, String openID) {
        // Same bind endpoint as QQ, filled with the Weibo account type, the token and the empty
        // openID.
        String target = String.format(LoginConsts.PHONE_BIND_INFO,
                YDAccountShareConfig.getInstance().getWeiboAcc(), accessToken, openID);

        LoginVolley.doNetworkResponseRequest(target, YDUserManager.getInstance(mActivity).getCookieHeader(), new YDLoginManager.NetworkListener<YDNetworkResponse>() {

            @Override
            public void onSuccess(YDNetworkResponse result) {
                String dictBindCookie = LoginLoader.parseSetCookie(result.allHeaders, "DICT_BIND");
                String dictLoginCookie = LoginLoader.parseSetCookie(result.allHeaders, "DICT_LOGIN");

                // Both cookies must be present, but only DICT_BIND is stored before
                // bindThirdLogin.
                if (!TextUtils.isEmpty(dictBindCookie) && !TextUtils.isEmpty(dictLoginCookie)) {

                    YDUserManager.getInstance(mActivity).updateBindCookie(dictBindCookie);
                    YDLoginManager.getInstance(mActivity).bindThirdLogin();
                } else {

                    // Weibo reports bind failures with code -1.
                    YDLoginManager.getInstance(mActivity).onBindThirdAccountLoginFailure(
                            -1, mActivity.getString(R.string.bind_failure));
                    deliverError( new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                }
            }

            @Override
            public void onError(LoginException e) {
                // Network failures show the network_error message instead of bind_failure, and
                // then pass on the original exception.
                YDLoginManager.getInstance(mActivity).onBindThirdAccountLoginFailure(
                        -1, mActivity.getString(R.string.network_error));
                deliverError(e);
            }
        });
    }

    private void deliverError(LoginException e){
        YDLoginManager.getInstance(mActivity).deliverError(e);
    }
}
