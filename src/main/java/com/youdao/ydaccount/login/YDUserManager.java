/*
 * Holds the signed-in account in memory and keeps a JSON copy in preferences under
 * "com.youdao.account_info", which getInstance loads once per process. Every update method except
 * updateBindCookie and setUrsPhoneNew rewrites that JSON from toString(), so bindCookie and
 * ursPhoneNew live only in memory. A session counts as logged in only when the name, id and all
 * three session cookies are non-empty. The cookie values are turned into the Cookie request
 * headers used by YDLoginManager.
 */
package com.youdao.ydaccount.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.ydaccount.utils.LoginPrefUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YDUserManager {
    private static final String TAG = "YDUserManager";
    private String userName;
    private String userId;
    private String persistCookie;
    private String sessionCookie;
    private String loginCookie;
    private String type;
    private String imageUrl;
    /**
     * The bind fields start as "" but logout sets them to null; isBindPhone treats both as not
     * bound.
     */
    private String bindPhone = "";
    private String bindPhoneId = "";
    private String loginFromType = "";
    private boolean ursPhoneNew = false;
    /**
     * Bind cookie used only in getBindCookie's header; it is not written by toString, so it is
     * lost on restart.
     */
    private String bindCookie = "";

    private YDUserManager(String userName, String userId, String persistCookie, String sessionCookie, String loginCookie, String type, String imageUrl, String bindPhone, String bindPhoneId, String loginFromType) {
        this.userName = userName;
        this.userId = userId;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        this.bindPhone = bindPhone;
        this.bindPhoneId = bindPhoneId;
        this.loginFromType = loginFromType;
    }

    private static YDUserManager sManager;

    /**
     * The blank instance is assigned before parsing, so if the stored value is missing or cannot
     * be parsed, the catch leaves that empty, logged-out instance in place.
     */
    public synchronized static YDUserManager getInstance(Context context) {
        if (sManager == null) {
            LoginPrefUtil.init(context.getApplicationContext());
            sManager = new YDUserManager();
            String acc = LoginPrefUtil.getString("com.youdao.account_info", null);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(acc);
                // older stored format: migrate it and save it in the current format
                if (jsonObject.has("user_id") && jsonObject.has("session_cookie")) {
                    sManager = new YDUserManager(jsonObject.optString("user_name", null), jsonObject.optString("user_id", null), jsonObject.optString("persist_cookie", null), jsonObject.optString("session_cookie", null), jsonObject.optString("login_cookie", null), "urstoken", null, jsonObject.optString("bind_phone", null), jsonObject.optString("bind_phoneid", null), jsonObject.optString("third_type", null));
                    LoginPrefUtil.putString("com.youdao.account_info", sManager.toString());
                } else {
                    sManager = new YDUserManager(jsonObject.optString("username", null), jsonObject.optString("userid", null), jsonObject.optString("DICT-PC", null), jsonObject.optString("DICT_SESS", null), jsonObject.optString("DICT_LOGIN", null), jsonObject.optString("type", null), jsonObject.optString("imageurl_big", null), jsonObject.optString("bind_phone", null), jsonObject.optString("bind_phoneid", null), jsonObject.optString("login_from_type", null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "YDUserManager getInstance " + (jsonObject != null ? "loaded" : "empty"));
        }
        return sManager;
    }

    private YDUserManager() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPersistCookie() {
        return persistCookie;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public String getType() {
        return type;
    }

    public String getLoginFromType() {
        return loginFromType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickname() {
        if ("urstoken".equals(type)) {
            if (userName != null && userName.contains("@")) {
                return userName.split("@")[0];
            }
            return userName;
        } else {
            return userName;
        }
    }

    /**
     * For a session "s1" and a login cookie "l1" this gives "DICT_SESS=s1;DICT_LOGIN=l1"; when not
     * logged in it gives an empty string, so the header still exists.
     */
    public String getCookieString() {
        if (isLogin()) {
            return "DICT_SESS=" + getSessionCookie() + ";" + "DICT_LOGIN=" + getLoginCookie();
        } else {
            return "";
        }
    }

    public Map<String, String> getCookieHeader() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Cookie", getCookieString());
        return map;
    }

    /**
     * Replaces the core account fields and persists them; the bind fields and loginFromType keep
     * their values.
     */
    public void update(String userName, String userId, String persistCookie, String sessionCookie, String loginCookie, String type, String imageUrl) {
        this.userName = userName;
        this.userId = userId;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    public void updateImageUrl(String url) {
        this.imageUrl = url;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    public void updateLoginTokenInfo(String type) {
        this.type = type;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    public void updateUserNameAndId(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    public void updateBindInfo(String bindPhoneNum, String bindPhoneId) {
        this.bindPhone = bindPhoneNum;
        this.bindPhoneId = bindPhoneId;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    public void updateBindCookie(String cookie) {
        this.bindCookie = cookie;
    }

    /**
     * Prefixes the session cookies with DICT_BIND, for example
     * "DICT_BIND=b1;DICT_SESS=s1;DICT_LOGIN=l1". When logged out it is just "DICT_BIND=b1;".
     */
    Map<String, String> getBindCookie() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Cookie", "DICT_BIND=" + bindCookie + ";" + getCookieString());
        return map;
    }

    public void updateLoginFromType(String loginFromType) {
        this.loginFromType = loginFromType;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    public void setUrsPhoneNew(boolean isNew) {
        this.ursPhoneNew = isNew;
    }

    public boolean isUrsPhoneNew() {
        return this.ursPhoneNew;
    }

    /**
     * Both the number and its id must be non-empty; either one alone counts as not bound.
     */
    public boolean isBindPhone() {
        if (TextUtils.isEmpty(bindPhone) || TextUtils.isEmpty(bindPhoneId)) {
            return false;
        } else {
            return true;
        }
    }

    public String getBindPhoneNum() {
        return bindPhone;
    }

    public String getBindPhoneId() {
        return bindPhoneId;
    }

    public void clear() {
        logout();
    }

    /**
     * Protected, so outside code uses clear(). Clears every persisted field and saves the empty
     * record, but leaves bindCookie and ursPhoneNew untouched.
     */
    protected void logout() {
        userName = null;
        userId = null;
        persistCookie = null;
        sessionCookie = null;
        loginCookie = null;
        type = null;
        imageUrl = null;
        bindPhone = null;
        bindPhoneId = null;
        loginFromType = null;
        LoginPrefUtil.putString("com.youdao.account_info", this.toString());
    }

    /**
     * Requires all five fields to be non-empty. The image, type and bind fields do not count.
     */
    protected Boolean isLogin() {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(persistCookie) || TextUtils.isEmpty(sessionCookie) || TextUtils.isEmpty(loginCookie)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Also the persistence format read by getInstance's else branch. A null field has no key in
     * the JSON, so it reads back as null.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("userid", userId);
            jsonObject.put("DICT-PC", persistCookie);
            jsonObject.put("DICT_SESS", sessionCookie);
            jsonObject.put("DICT_LOGIN", loginCookie);
            jsonObject.put("type", type);
            jsonObject.put("imageurl_big", imageUrl);
            jsonObject.put("bind_phone", bindPhone);
            jsonObject.put("bind_phoneid", bindPhoneId);
            jsonObject.put("login_from_type", loginFromType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
