/*
 * Singleton front end for account login that keeps the session and phone-binding state of
 * YDUserManager in step with the server. login() picks a BaseLogin implementation by class name
 * and stores the params and listener, then the implementation reports back through the deliver
 * methods. A success first refreshes the profile, then notifies the listener, and every outcome
 * ends in releaseRefs(), which clears the per-login state. Cookie refresh, phone validation,
 * binding and unbinding are separate asynchronous calls whose results are written into
 * YDUserManager. getInstance(Context) must run once before anything else, because it sets the
 * shared application context that every other method uses.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.loginapi.expose.URSAPICallback;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.CommonInfo;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.profile.BaseProfile;
import com.youdao.ydaccount.profile.YDProfileManager;
import com.youdao.ydaccount.utils.LoginPrefUtil;
import com.youdao.ydaccount.utils.LoginUtils;
import com.youdao.ydaccountshare.R;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydinternet.YDNetworkResponse;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class YDLoginManager {
    private static final String TAG = "YDLoginManager";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static YDLoginManager loginManager;
    /**
     * baseLogin, params and loginListener hold the state of one login in progress, and releaseRefs
     * sets all three back to null once it ends.
     */
    private BaseLogin baseLogin;
    private Params params;
    private LoginListener<String> loginListener;
    /**
     * Application context set by the constructor; being static and application-scoped, it can
     * outlive the activities passed to login.
     */
    private static Context sContext;
    /**
     * Set only by bindPhoneNum and not cleared by releaseRefs, so it keeps receiving bind results
     * until the next bindPhoneNum call replaces it.
     */
    private OnBindThirdAccountListener mBindThirdAccountListener = null;

    /**
     * onSSOComplete is a progress signal from deliverSSOComplete; onSuccess or onError follows as
     * the final result.
     */
    public static interface LoginListener<T> {
        public void onSuccess(T t);
        public void onSSOComplete();
        public void onError(LoginException exception);
    }

    public static interface NetworkListener<T> {
        public void onSuccess(T t);
        public void onError(LoginException exception);
    }

    /**
     * The three possible outcomes of refreshCookie; onFailureAndLoggedIn means the refresh failed
     * but the stored account still counts as logged in.
     */
    public static interface CookieListener {
        public void onSuccess();
        public void onFailure();
        public void onFailureAndLoggedIn();
    }

    public static interface OnBindThirdAccountListener {
        void onBindSuccess();
        void onBindFailure(int code, String error);
    }

    /**
     * toString gives the simple class name that login() loads by reflection, for example PHONE
     * gives "PhoneLogin", which becomes com.youdao.ydaccount.login.PhoneLogin.
     */
    public static enum LoginType {
        NETEASE("NetEaseLogin"),
        QQ("QQLogin"),
        WEIBO("WeiBoLogin"),
        WEIXIN("WeiXinLogin"),
        PHONE("PhoneLogin");

        private String name;

        LoginType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Unlike the other deliver methods, this keeps the references, so the later success or error
     * still reaches the same listener.
     */
    public void deliverSSOComplete() {
        if (loginListener != null) {
            loginListener.onSSOComplete();
        }
    }

    /**
     * The listener gets the original response whether the profile fetch succeeds or fails, so a
     * profile error never turns a login into a failure. releaseRefs runs after the callback
     * because it nulls loginListener.
     */
    public void deliverSuccess(final String response) {
        YDProfileManager.getInstance(sContext).update(new NetworkListener<BaseProfile>() {
            @Override
            public void onSuccess(BaseProfile baseProfile) {
                if (loginListener != null) {
                    loginListener.onSuccess(response);
                }
                // 获取profile成功
                releaseRefs();
            }

            @Override
            public void onError(LoginException exception) {
                if (loginListener != null) {
                    loginListener.onSuccess(response);
                }
                // 获取profile失败
                releaseRefs();
            }
        });
    }

    /**
     * Notifies before releasing, because releaseRefs would otherwise null the listener first.
     */
    public void deliverError(LoginException exception) {
        if (loginListener != null) {
            loginListener.onError(exception);
        }
        releaseRefs();
    }

    /**
     * A cancel only drops the per-login state; the listener hears nothing.
     */
    public void deliverCancel() {
        releaseRefs();
    }

    /**
     * Only getInstance calls this, so the network and preference helpers are initialised exactly
     * once, with the application context.
     */
    private YDLoginManager(Context context) {
        sContext = context.getApplicationContext();
        LoginVolley.init(sContext);
        LoginPrefUtil.init(sContext);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context argument
     * matters only on the first call.
     */
    public synchronized static YDLoginManager getInstance(Context context) {
        if (loginManager == null) {
            loginManager = new YDLoginManager(context);
        }
        return loginManager;
    }

    /**
     * Sets process-wide request parameters on the shared CommonInfo, so later requests use these
     * values.
     */
    public void setCommonInfo(String version, String keyfrom, String model, String mid, String imei,
                              String vendor, String screen, String abtest) {
        CommonInfo.getInstance().setVersion(version);
        CommonInfo.getInstance().setKeyfrom(keyfrom);
        CommonInfo.getInstance().setModel(model);
        CommonInfo.getInstance().setMid(mid);
        CommonInfo.getInstance().setImei(imei);
        CommonInfo.getInstance().setVendor(vendor);
        CommonInfo.getInstance().setScreen(screen);
        CommonInfo.getInstance().setAbtest(abtest);
    }

    public Params getParams() {
        return params;
    }

    /**
     * Maps the stored type string to a LoginType. Only NETEASE, QQ and WEIBO can come back, each
     * matched by a fixed string or the configured account value. An empty or unrecognised type
     * gives null.
     */
    public LoginType getLoginType() {
        String type = YDUserManager.getInstance(sContext).getType();
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("urstoken")) {
                return LoginType.NETEASE;
            } else if (type.equals(YDAccountShareConfig.getInstance().getQqAcc()) || type.equals("qq")) {
                return LoginType.QQ;
            } else if (type.equals(YDAccountShareConfig.getInstance().getWeiboAcc()) || type.equals("tsina")) {
                return LoginType.WEIBO;
            }
        }
        return null;
    }

    /**
     * NEW_TASK is needed because sContext is an application context, not an activity.
     */
    public void register() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_REG_163));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    public void forgetPwd() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_FORGET_163));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    /**
     * When no cookie is passed, the persisted cookie is used. If that is also empty, onFailure is
     * called without any network request.
     */
    public void refreshCookie(String currentCookie, final CookieListener cookieListener) {
        if (TextUtils.isEmpty(currentCookie)) {
            currentCookie = YDUserManager.getInstance(sContext).getPersistCookie();
            if (TextUtils.isEmpty(currentCookie)) {
                cookieListener.onFailure();
                return;
            }
        }

        // On error the outcome depends on the local login state. If YDUserManager still holds a
        // full session, the caller gets onFailureAndLoggedIn and the profile is refreshed anyway.
        LoginLoader.refreshCookie(sContext, currentCookie, new NetworkListener<String>() {
            @Override
            public void onSuccess(String cookie) {
                cookieListener.onSuccess();
                updateProfile();
            }

            @Override
            public void onError(LoginException exception) {
                if (YDUserManager.getInstance(sContext).isLogin()) {
                    cookieListener.onFailureAndLoggedIn();
                    updateProfile();
                } else {
                    cookieListener.onFailure();
                }
            }
        });
    }

    /**
     * Fire-and-forget profile refresh; both results are ignored.
     */
    private void updateProfile() {
        YDProfileManager.getInstance(sContext).update(new NetworkListener<BaseProfile>() {
            @Override
            public void onSuccess(BaseProfile baseProfile) {
                // 获取profile成功
            }

            @Override
            public void onError(LoginException exception) {
                //获取profile失败
            }
        });
    }

    /**
     * Asynchronous check that always goes through refreshCookie with the persisted cookie.
     */
    public void isLogin(CookieListener listener) {
        refreshCookie(null, listener);
    }

    /**
     * Synchronous and local: it only checks that YDUserManager holds all session fields, with no
     * network call.
     */
    public boolean isLogin() {
        return YDUserManager.getInstance(sContext).isLogin();
    }

    /**
     * Params and listener are stored before the reflection call so that the catch's deliverError
     * still reaches this listener. A missing class, a class that is not a BaseLogin, or an
     * exception from its login() is reported as UNKNOWN.
     */
    public void login(Activity activity, Params params, LoginListener<String> listener) {
        this.params = params;
        loginListener = listener;

        try {
            // the login implementation class is named after the login type
            baseLogin = (BaseLogin) (Class.forName("com.youdao.ydaccount.login." + params.getLoginType()).newInstance());
            baseLogin.login(activity);
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN, e.getMessage()));
        }
    }

    /**
     * Clears the profile, then the stored session, and only then the provider-specific state.
     * baseLogin is non-null only while a login has not yet delivered a result.
     */
    public void logout() {
        YDProfileManager.getInstance(sContext).clear();
        YDUserManager.getInstance(sContext).logout();
        if (baseLogin != null) {
            baseLogin.logout();
        }
    }

    /**
     * The host activity must forward its results here for login flows that finish through an
     * activity result; it is ignored when no login is running.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (baseLogin != null) {
            baseLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Also clears QQLogin's static activity and client, so a finished login does not keep the
     * activity referenced.
     */
    private void releaseRefs() {
        params = null;
        baseLogin = null;
        loginListener = null;
        // clear the static QQ login references
        QQLogin.mActivity = null;
        QQLogin.mTencent = null;
    }

    public void initPhoneLoginURS(Context context) {
        PhoneLogin.init(context);
    }

    public String getSetPhoneLoginPswUrl() {
        return PhoneLogin.getSetPhoneLoginPswUrl(sContext);
    }

    public void isPhoneNumSetPwd(String phoneNum, OnPhoneNumIsSetPassword onPhoneNumIsSetPassword) {
        PhoneLogin.isPhoneNumSetPwd(sContext, phoneNum, onPhoneNumIsSetPassword);
    }

    /**
     * An invalid number returns silently, so ursapiCallback is never called in that case.
     */
    public void requestValidateCode(String phoneNum, URSAPICallback ursapiCallback) {
        if (!LoginUtils.isPhoneNumString(phoneNum)) {
            return;
        }
        PhoneLogin.requestValidateCode(phoneNum, ursapiCallback, sContext);
    }

    /**
     * Stores the bind listener and then runs an ordinary login with the same params and listener.
     */
    public void bindPhoneNum(Activity activity, Params params, LoginListener<String> listener, OnBindThirdAccountListener bindAccountListener) {
        mBindThirdAccountListener = bindAccountListener;
        login(activity, params, listener);
    }

    /**
     * Sends the DICT_BIND cookie together with the session cookies. Code 0 reports success only
     * when all five fields are non-empty; otherwise nothing is called back. Codes 3 and 5 give
     * specific failures. Any other code also gives no callback.
     */
    public void bindThirdLogin() {
        LoginVolley.doNetworkResponseRequest(LoginConsts.PHONE_BIND_THIRD_LOGIN, YDUserManager.getInstance(sContext)
                .getBindCookie(), new NetworkListener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                try {
                    // The body is decoded with the charset from the response headers, or UTF-8 if
                    // none is given.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    Log.i(TAG, "bindThirdLogin onSuccess " + jsonString);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.optInt("code", -1);
                    switch (code) {
                        case 0:
                            String userId = jsonObject.optString("userid", "");
                            String userName = jsonObject.optString("username", "");
                            String from = jsonObject.optString("from", "");
                            String bindPhoneId = jsonObject.optString("bind_phoneid", "");
                            String bindPhoneNum = jsonObject.optString("bind_phone", "");
                            String imageUrlBig = jsonObject.optString("imageurl_big", "");
                            if (!TextUtils.isEmpty(imageUrlBig)) {
                                YDUserManager.getInstance(sContext).updateImageUrl(imageUrlBig);
                            }

                            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(from)
                                    && !TextUtils.isEmpty(bindPhoneId) && !TextUtils.isEmpty(bindPhoneNum)) {
                                YDUserManager.getInstance(sContext).updateBindInfo(bindPhoneNum, bindPhoneId);
                                // The user name and id are overwritten only when the current login
                                // is not a PHONE login, or when no login params remain after
                                // releaseRefs.
                                if (getInstance(sContext).getParams() == null ||
                                        getInstance(sContext).getParams().getLoginType() != YDLoginManager.LoginType.PHONE) {
                                    YDUserManager.getInstance(sContext).updateUserNameAndId(userName, userId);
                                }
                                getInstance(sContext).onBindThirdAccountLoginSuccess();
                            }
                            break;
                        case 3:
                            getInstance(sContext).onBindThirdAccountLoginFailure(code, sContext.getString(R.string.phone_bind_phone_phone));
                            break;
                        case 5:
                            getInstance(sContext).onBindThirdAccountLoginFailure(code, sContext.getString(R.string.phone_already_bind));
                            break;
                        default:
                            break;
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    // Decoding and JSON errors are reported as code -1 with the same network-error
                    // text as a failed request.
                    getInstance(sContext).onBindThirdAccountLoginFailure(-1, sContext.getString(R.string.network_error));
                }
            }

            @Override
            public void onError(LoginException exception) {
                getInstance(sContext).onBindThirdAccountLoginFailure(-1, sContext.getString(R.string.network_error));
            }
        });
    }

    /**
     * Authenticated with the regular session cookies. On success the local bind fields are emptied
     * before the caller is notified, so isBindPhone() is already false inside the callback.
     */
    public void unbindPhoneNum(final VolleyManager.Listener<String> listener) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return LoginConsts.PHONE_UNBIND;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(sContext).getCookieHeader();
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                YDUserManager.getInstance(sContext).updateBindInfo("", "");
                if (listener != null) {
                    listener.onSuccess(s);
                }
                Log.i(TAG, "unbindPhoneNum onSuccess s " + s);
            }

            @Override
            public void onError(VolleyError error) {
                Log.i(TAG, "unbindPhoneNum onError s " + error);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    private void onBindThirdAccountLoginSuccess() {
        if (mBindThirdAccountListener != null) {
            mBindThirdAccountListener.onBindSuccess();
        }
    }

    /**
     * Package-private so other classes in this package can report bind failures through the same
     * listener.
     */
    void onBindThirdAccountLoginFailure(int code, String message) {
        if (mBindThirdAccountListener != null) {
            mBindThirdAccountListener.onBindFailure(code, message);
        }
    }

    /**
     * Cancels every request in the shared VolleyManager queue, including ones this class did not
     * start.
     */
    public void cancelAllNetworkRequest() {
        VolleyManager.getInstance().cancelAll();
    }

    public interface OnPhoneNumIsSetPassword {
        public void isSetPassword(boolean isSet);
    }

}
