/*
 * Runs the account-login HTTP calls: third-party SSO login, user lookup by persistent cookie,
 * cookie refresh and a PC/PCI fetch. Each method builds a URL or header map, sends it through
 * LoginVolley, parses the JSON body and uses parseSetCookie to take the DICT_SESS and DICT_LOGIN
 * values from the Set-Cookie headers. Results are written into YDUserManager, and the caller's
 * NetworkListener is notified. An exception while handling a successful response, including one
 * thrown by the listener, is reported as an UNKNOWN LoginException.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.login.QQLogin;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.YDNetworkResponse;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLoader {

    private static final String TAG = "LoginLoader";

        /**
         * 获取SSO登录信息
         * @param context
         * @param thirdType
         * @param accessToken
         * @param open_id
         * @param listener
         */
        public static void getSSOLoginInfo(final Context context, final String thirdType, final String accessToken, String open_id,
                                           final YDLoginManager.NetworkListener<String> listener) {

            String urlStr;
            // WeChat uses its own URL with the configured WeChat account as the first argument,
            // and CommonInfo is appended through its toString(). Any other type goes into the
            // generic URL, which already ends with CommonInfo.
            if (TextUtils.equals(thirdType, YDAccountShareConfig.getInstance().getWxAcc())) {
                urlStr = String.format(LoginConsts.SSO_WX_LOGIN_URL, YDAccountShareConfig.getInstance().getWxAcc(), accessToken, open_id);
                urlStr += CommonInfo.getInstance();
            } else {
                urlStr = String.format(LoginConsts.SSO_HTTP_LOGIN_URL, thirdType, accessToken, open_id);
            }
            Log.i(TAG, "getSSOLoginInfo cf=7 thirdType is " + thirdType);
            LoginVolley.doNetworkResponseRequest(urlStr, YDUserManager.getInstance(context).getCookieHeader(),
                    new YDLoginManager.NetworkListener<YDNetworkResponse>() {
                @Override
                public void onSuccess(YDNetworkResponse response) {
                    try {
                        // The body is decoded with the charset named in the response's
                        // Content-Type, falling back to UTF-8 when none is given.
                        String param = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                        Log.i(TAG, "LoginLoader getSSOLoginInfo cf=7 response received");
                        JSONObject jsonObject = new JSONObject(param);
                        String userName = jsonObject.optString("username");
                        String userId = jsonObject.optString("userid");
                        String pc = jsonObject.optString("DICT-PC");
                        // The null default means a missing icon reaches update as null rather than
                        // as an empty string.
                        String icon = jsonObject.optString("imageurl_big", null);
                        String from = jsonObject.optString("from");
                        // The session values come from the Set-Cookie headers, not the JSON body;
                        // parseSetCookie returns null when a cookie is absent.
                        String dictSess = parseSetCookie(response.allHeaders, "DICT_SESS");
                        String dictLogin = parseSetCookie(response.allHeaders, "DICT_LOGIN");
                        //绑定三方登录时需要用到的绑定信息
                        String bind_phone = jsonObject.optString("bind_phone", "");
                        String bind_phoneid = jsonObject.optString("bind_phoneid", "");
                        //判断是否是新手机号
                        boolean urs_phno_new = jsonObject.optBoolean("urs_phone_new", false);
                        //手机号首次登录时记录urs_phone_new
                        if (thirdType.equals("urs-phone") && urs_phno_new) {
                            YDUserManager.getInstance(context).setUrsPhoneNew(urs_phno_new);
                        }

                        if (!TextUtils.isEmpty(bind_phone) && !TextUtils.isEmpty(bind_phoneid)) {
                            YDUserManager.getInstance(context).updateBindInfo(bind_phone, bind_phoneid);
                        }
                        // Nothing is stored and onSuccess is not called unless all five values are
                        // non-empty; in that case this branch makes no listener call at all.
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pc)
                                && !TextUtils.isEmpty(dictSess) && !TextUtils.isEmpty(dictLogin)) {
                            // Skipped while a PHONE-type login is active, so that session is not
                            // overwritten by this SSO result, and the listener is not notified in
                            // that case.
                            if (!(YDLoginManager.getInstance(context).isLogin() &&
                                    (YDLoginManager.getInstance(context).getParams().getLoginType()
                                            == YDLoginManager.LoginType.PHONE))) {
                                YDUserManager.getInstance(context).update(userName, userId, pc, dictSess, dictLogin, from, icon);
                                //更新用户登录用户类型
                                YDUserManager.getInstance(context).updateLoginFromType(thirdType);
                                // onSuccess runs before updateLoginTokenInfo, so a listener that
                                // throws skips the token update and also triggers onError with
                                // UNKNOWN.
                                listener.onSuccess(param);
                                //更新三方登录的token信息
                                YDUserManager.getInstance(context).updateLoginTokenInfo(thirdType);
                            }
                        }
                        // Runs whenever the login params ask for account binding, whether or not
                        // the user was updated above.
                        if (YDLoginManager.getInstance(context).getParams().isBindAccount()) {
                            YDLoginManager.getInstance(context).bindThirdLogin();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                    }
                }

                @Override
                public void onError(LoginException e) {
                    Log.i(TAG, "LoginLoader getSSOLoginInfo cf=7 onError " + e.toString());
                    //QQ登录失败时重新授权
                    if (TextUtils.equals(thirdType, YDAccountShareConfig.getInstance().getQqAcc())) {
                        QQLogin.reAuth(e, accessToken, open_id);
                    } else {
                        listener.onError(e);
                    }
                }
            });
        }

    /**
     * 通过持久cookie获取用户的user信息
     * @param context
     * @param loginFrom
     * @param pc
     * @param listener
     */
    public static void getAccessToken(final Context context, final String loginFrom, final String pc,
                                final YDLoginManager.NetworkListener<String> listener) {
        // The persistent PC value is sent as the DICT-PC header, and the reply is read for user
        // JSON and for the session cookies in its Set-Cookie headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("DICT-PC", pc);
        LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headers, new YDLoginManager.NetworkListener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                try {
                    String param = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    Log.i(TAG,"thirdPart web login getAccessToken response received");
                    JSONObject jsonObject = new JSONObject(param);
                    String userName = jsonObject.optString("username");
                    String userId = jsonObject.optString("userid");
                    String icon = jsonObject.optString("imageurl_big", null);
                    String dictSess = parseSetCookie(response.allHeaders, "DICT_SESS");
                    String dictLogin = parseSetCookie(response.allHeaders, "DICT_LOGIN");
                    //绑定三方登录时需要用到的绑定信息
                    String bind_phone = jsonObject.optString("bind_phone", "");
                    String bind_phoneid = jsonObject.optString("bind_phoneid", "");
                    // Bind info is stored before the branch checks below, even if those checks
                    // later fail.
                    if (!TextUtils.isEmpty(bind_phone) && !TextUtils.isEmpty(bind_phoneid)) {
                        YDUserManager.getInstance(context).updateBindInfo(bind_phone, bind_phoneid);
                    }
                    // Both branches need the same five non-empty values and differ only on
                    // isBindAccount. A normal login stores the full user and the login type. A
                    // bind stores only the DICT_SESS value through updateBindCookie and then
                    // starts bindThirdLogin. When any value is missing, neither onSuccess nor
                    // onError is called.
                    if (!YDLoginManager.getInstance(context).getParams().isBindAccount() &&
                            !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pc)
                                    && !TextUtils.isEmpty(dictSess) && !TextUtils.isEmpty(dictLogin) ) {

                        YDUserManager.getInstance(context).update(userName, userId, pc, dictSess, dictLogin, loginFrom, icon);
                        //更新用户登录用户类型
                        YDUserManager.getInstance(context).updateLoginFromType(loginFrom);
                        listener.onSuccess(param);
                    } else if (YDLoginManager.getInstance(context).getParams().isBindAccount() &&
                            !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pc)
                            && !TextUtils.isEmpty(dictSess) && !TextUtils.isEmpty(dictLogin)) {
                        YDUserManager.getInstance(context).updateBindCookie(dictSess);
                        YDLoginManager.getInstance(context).bindThirdLogin();
                        listener.onSuccess(param);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                }
            }

            @Override
            public void onError(LoginException e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Re-queries CQ_URL with the DICT-PC header. It reports success only when the reply has login
     * set to true and carries a DICT_LOGIN cookie; every other outcome ends in onError with
     * UNKNOWN.
     */
    public static void refreshCookie(final Context context, final String pc, final YDLoginManager.NetworkListener<String> listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("DICT-PC", pc);
        LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headers, new YDLoginManager.NetworkListener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse response) {
                try {
                    String param = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(param);
                    // A body that does not contain the text "login" anywhere is treated as
                    // unusable and returns early, so onError fires only once.
                    if (!param.contains("login")) {
                        listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                        return;
                    } else if (!jsonObject.optBoolean("login")) {
                        YDUserManager.getInstance(context).clear();
                    } else {
                        String userName = jsonObject.optString("username");
                        String userId = jsonObject.optString("userid");
                        String icon = jsonObject.optString("imageurl_big", null);
                        String from = jsonObject.optString("from");
                        String dictSess = parseSetCookie(response.allHeaders, "DICT_SESS");
                        String dictLogin = parseSetCookie(response.allHeaders, "DICT_LOGIN");
                        // Only DICT_LOGIN is required here, so DICT_SESS can reach update as null.
                        if (!TextUtils.isEmpty(dictLogin)) {
                            YDUserManager.getInstance(context).update(userName, userId, pc, dictSess, dictLogin, from, icon);
                            listener.onSuccess(param);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Parse failures are only printed, then they reach this same UNKNOWN error as the
                // other failure paths.
                listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException e) {
                listener.onError(e);
            }
        });
    }

    public static void getPCAndPCI(String dict_sess, String dict_login, final YDLoginManager.NetworkListener<JSONObject> listener) {
        // RP_URL takes the session value and then the login value, and CommonInfo's query fragment
        // is appended through its toString.
        String url = String.format(LoginConsts.RP_URL, dict_sess, dict_login);
        url += CommonInfo.getInstance();
        // No per-call headers are passed, so only the additional headers from the login params are
        // sent.
        LoginVolley.doStringRequest(url, null, new YDLoginManager.NetworkListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The whole parsed object goes to the listener unchanged; a body that is not
                    // valid JSON becomes UNKNOWN.
                    JSONObject jsonObject = new JSONObject(response);
                    // get PC and PCI
                    listener.onSuccess(jsonObject);
                } catch (JSONException e) {
                    listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                }
            }

            @Override
            public void onError(LoginException e) {
                listener.onError(e);
            }
        });
    }

	/**
	 * Scans each Set-Cookie header, comparing the name case-insensitively, and splits its value on
	 * ';' to find the first segment that starts with key. Returns null when no segment matches.
	 * Matching is by prefix, so a key also matches any longer cookie name that begins with it.
	 */
	public static String parseSetCookie(Header[] headers, String key) {
		for (Header header : headers) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				for (String cookie : header.getValue().split(";")) {
					if (cookie.startsWith(key)) {
						// value starts after the first '=' of the whole header value
						return cookie.substring(header.getValue().indexOf("=") + 1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds an array the size of the map, with one BasicHeader per entry in the map's iteration
	 * order; an empty map gives an empty array.
	 */
	public static Header[] convertHeaders(Map<String, String> headers) {
        Header[] result = new Header[headers.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            result[index++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
