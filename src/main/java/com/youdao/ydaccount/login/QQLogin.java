/*
 * Runs QQ sign-in. login uses the Tencent SDK single sign-on when the device supports it, and
 * otherwise opens the in-app web login screen. After SSO, the token is set on the shared Tencent
 * instance and the QQ profile is requested. If QQ answers with ret 100030, a Tencent reAuth runs
 * on the UI thread before the flow goes on. getSSOLoginInfo then either fetches bind cookies or
 * exchanges the token for an account session, and every outcome goes to the YDLoginManager
 * singleton. mActivity, mTencent and sRetryTimes are static so the static reAuth entry point can
 * reuse what login set up, so login must run before any of the static paths.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.activity.ThirdPartyWebLoginActivity;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.utils.StringUtil;
import com.youdao.ydaccountshare.R;
import com.youdao.ydinternet.YDNetworkResponse;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends BaseLogin {
    /**
     * Created in SSOLogin and handed to Tencent in onActivityResult so the SDK can report the SSO
     * result. It stays null until SSOLogin has run.
     */
    private IUiListener iUiListener;

    private static final String TAG="QQLogin";

    /**
     * Counts reAuth retries since the last login. The check is <= RETRY_TIMES and the increment
     * comes after it, so counts 0, 1, 2 and 3 each pass, which allows four retries.
     */
    private static int sRetryTimes;

    /**
     * Static so the static callbacks can reach them; each call to login overwrites both.
     */
    static Activity mActivity;
    static Tencent mTencent;

    private static final int RETRY_TIMES = 3;     // 未授权重试次数

    // 接口处理的错误列表，不做过多细化
    private static final int ERROR_CODE_AUTH = 100030;     // 新的accessToken未授权

    @Override
    public void login(Activity activity) {
        sRetryTimes = 0;    // 登录时重试次数置为0

        mActivity = activity;

        // A fresh Tencent instance is built on every login, using the configured QQ app id.
        mTencent = Tencent.createInstance(YDAccountShareConfig.getInstance().getQqAppId(), mActivity.getApplicationContext());

        if (mTencent.isSupportSSOLogin(mActivity)) {
            SSOLogin();
        } else {
            Intent intent = new Intent(mActivity, ThirdPartyWebLoginActivity.class);
            // Fallback when the QQ client can't do SSO: the web login activity is told which
            // third-party type to show through this fixed value, and the result does not come back
            // through this class.
            intent.putExtra(ThirdPartyWebLoginActivity.KEY_THIRD_PARTY_TYPE, "cqq-course");
            mActivity.startActivity(intent);
        }
    }

    /**
     * 未授权 重新获取token 解决由于accessToken失效，请求错误的情况
     */
    public static void reAuth(LoginException e, final String accessToken, final String openID) {
        // 判断是否为未授权 做相关处理
        try {
            // Retries only while under the limit, when the failed request carried a response, and
            // while SSO is still available. The body is decoded with the charset from its headers,
            // falling back to UTF-8, and its tpcode is read.
            if (sRetryTimes <= RETRY_TIMES && e.getNetworkResponse() != null && mTencent.isSupportSSOLogin(mActivity)) {
                sRetryTimes++;
                String parsed = new String(e.getNetworkResponse().data, HttpHeaderParser.parseCharset(e.getNetworkResponse().headers, "UTF-8"));
                JSONObject userObj = new JSONObject(parsed);
                long tpcode = userObj.optLong("tpcode");
                // On 100030 the profile is requested again with the same token and openid. If QQ
                // reports the same code there, getQQUserInfo re-authorizes.
                if (tpcode == ERROR_CODE_AUTH) {
                    getQQUserInfo(accessToken, openID);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when any check fails, the body doesn't parse, or tpcode is some other value, so
        // the caller's original exception is reported unchanged.
        deliverError(e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The host activity has to forward its results here for iUiListener to receive the SSO
        // outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    @Override
    public void logout() {
        // Guards against a logout before any login has created the Tencent instance.
        if (mTencent != null) {
            mTencent.logout(mActivity);
        }
    }

    private void SSOLogin() {
        iUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject sso = (JSONObject) response;

                final String accessToken = sso.optString("access_token");
                // The openid is URL-encoded before it is stored and passed on; the access token is
                // used as received.
                final String openid = StringUtil.URLEncodeUTF8(sso.optString("openid"));
                final String expires = sso.optString("expires_in");

                mTencent.setOpenId(openid);
                // The token and its expiry must be on mTencent before getQQUserInfo builds
                // UserInfo from getQQToken.
                mTencent.setAccessToken(accessToken, expires);

                getQQUserInfo(accessToken, openid);
            }

            @Override
            public void onError(UiError uiError) {
                // Every SDK error becomes an UNKNOWN LoginException, and the UiError detail is
                // dropped.
                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onCancel() {
                YDLoginManager.getInstance(mActivity).deliverCancel();
            }
        };
        mTencent.login(mActivity, YDAccountShareConfig.getInstance().getQqScope(), iUiListener);
    }

    /**
     * 由于可能出现authorize有效期内，getUserInfo 获取ret = 100030，
     * 说明此次的accessToken未再次授权。这里都走reAuth方法重新授权。
     */
    private static void getQQUserInfo(final String accessToken, final String openID) {
        Log.i("zdbb tencent", "获取用户信息。。。 ");
        mTencent.setOpenId(openID);
        // Built from the token currently on mTencent, so SSOLogin's setAccessToken must already
        // have run.
        UserInfo info = new UserInfo(mActivity, mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError error) {
                Log.i("zdbb tencent", "uiError " + error.errorDetail);
                // Profile request errors are reported as UNKNOWN, the same as SSO errors.
                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject user = (JSONObject) response;

                    // 100030是未授权
                    if (user.getInt("ret") == ERROR_CODE_AUTH) {
                        // Re-authorization opens SDK UI, so it is posted to the activity's UI
                        // thread because this callback may not run there.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Asks for scope "all" rather than the configured scope. The new
                                // token and openid go straight to getSSOLoginInfo and are not set
                                // on mTencent.
                                mTencent.reAuth(mActivity, "all", new IUiListener() {
                                    @Override
                                    public void onComplete(Object response) {
                                        JSONObject sso = (JSONObject) response;

                                        final String accessToken = sso.optString("access_token");
                                        final String openID = StringUtil.URLEncodeUTF8(sso.optString("openid"));
                                        sso.optString("expires_in");

                                        getSSOLoginInfo(accessToken, openID);
                                    }

                                    @Override
                                    public void onCancel() {
                                        YDLoginManager.getInstance(mActivity).deliverCancel();
                                    }

                                    @Override
                                    public void onError(UiError e) {
                                        deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                                    }
                                });
                            }
                        };
                        mActivity.runOnUiThread(runnable);
                    } else {
                        // Any ret other than 100030 continues with the original token; the profile
                        // fields themselves are not used.
                        getSSOLoginInfo(accessToken, openID);
                    }
                } catch (JSONException e) {
                    // A missing or non-integer ret ends here with only a stack trace, and nothing
                    // is delivered to the manager.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled profile request is only logged.
                Log.i("zdbb tencent", "onCancel ");
            }
        });
    }

    private static void getSSOLoginInfo (String accessToken, String openID) {
        // SSO completion is signalled before the params check, so the manager hears about it even
        // when there are no params; with null params nothing further happens.
        YDLoginManager.getInstance(mActivity).deliverSSOComplete();
        if(YDLoginManager.getInstance(mActivity).getParams() == null) {
            return;
        }
        // The login params decide between linking the QQ account to the current user and a plain
        // login.
        if (YDLoginManager.getInstance(mActivity).getParams().isBindAccount()) {
            getBindCookie(accessToken, openID);
        } else {
            // The configured QQ account type tells the server which provider the token belongs to.
            LoginLoader.getSSOLoginInfo(mActivity, YDAccountShareConfig.getInstance().getQqAcc(), accessToken, openID,new YDLoginManager.NetworkListener<String>() {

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

    private static void getBindCookie(String accessToken, final String openWebId) {
        // PHONE_BIND_INFO is filled with account type, access token and openid, in that order.
        String target = String.format(LoginConsts.PHONE_BIND_INFO,
                YDAccountShareConfig.getInstance().getQqAcc(), accessToken, openWebId);


        Log.i(TAG, "QQLogin getBindCookie");

        // The current user's cookie header is sent so the server links the QQ identity to the
        // signed-in account.
        LoginVolley.doNetworkResponseRequest(target, YDUserManager.getInstance(mActivity).getCookieHeader(), new YDLoginManager.NetworkListener<YDNetworkResponse>() {

            @Override
            public void onSuccess(YDNetworkResponse result) {
                String dictBindCookie = LoginLoader.parseSetCookie(result.allHeaders, "DICT_BIND");
                String dictLoginCookie = LoginLoader.parseSetCookie(result.allHeaders, "DICT_LOGIN");

                // Both DICT_BIND and DICT_LOGIN must be set for success, but only DICT_BIND is
                // stored. Otherwise the bind callback gets code 0 and the error channel gets
                // UNKNOWN.
                if (!TextUtils.isEmpty(dictBindCookie) && !TextUtils.isEmpty(dictLoginCookie)) {

                    YDUserManager.getInstance(mActivity).updateBindCookie(dictBindCookie);
                    YDLoginManager.getInstance(mActivity).bindThirdLogin();
                } else {
                    YDLoginManager.getInstance(mActivity).onBindThirdAccountLoginFailure(0,
                            mActivity.getString(R.string.bind_failure));
                    deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                }
            }

            @Override
            public void onError(LoginException e) {
                Log.i(TAG, "loginThirdRelevantAccount cf=8 error ");
                // Network failures go to both channels: the bind callback with code 0, and the
                // error channel with the original exception.
                YDLoginManager.getInstance(mActivity).onBindThirdAccountLoginFailure(0,
                        mActivity.getString(R.string.bind_failure));
                deliverError(e);
            }
        });
    }

    /**
     * Single route for every failure in this class, so all errors reach the manager the same way.
     */
    private static void deliverError(LoginException e){
        YDLoginManager.getInstance(mActivity).deliverError(e);
    }
}
