package com.youdao.crackingenglish.model.user;

import android.text.TextUtils;

import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.common.constant.PreferenceConsts;
import com.youdao.crackingenglish.common.gson.GsonInstance;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;

/**
 * The signed-in user's profile as the server sends it. getInstance() is the current user, kept in
 * preferences under USER_INFO; update() replaces it and logout() clears it together with the
 * account session. Other instances are only parsed responses.
 */
public class User {
    private static User sInstance;

    private String userId;
    private String username;
    private String photo;
    private Gender gender = Gender.UNKNOWN;
    private long birthDay;
    private String description;
    private String school;
    private AccountFrom accountFrom = AccountFrom.UNKNOWN;

    private User() {
    }

    /**
     * Read from preferences on the first call, so PreferenceUtil must be initialised first.
     */
    public static synchronized User getInstance() {
        if (sInstance == null) {
            String json = PreferenceUtil.getString(PreferenceConsts.USER_INFO, null);
            User saved = json == null ? null : GsonInstance.INSTANCE.get().fromJson(json, User.class);
            sInstance = saved != null ? saved : new User();
        }
        return sInstance;
    }

    /**
     * Signed in once a registered profile with a user id has been stored.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }

    public Gender getGender() {
        return gender;
    }

    public long getBirthDay() {
        return birthDay;
    }

    public String getDescription() {
        return description;
    }

    public String getSchool() {
        return school;
    }

    public AccountFrom getAccountFrom() {
        return accountFrom;
    }

    /**
     * Copies every field of user into this one and stores the result. A missing gender or account
     * type becomes UNKNOWN.
     */
    public synchronized void update(User user) {
        userId = user.userId;
        username = user.username;
        photo = user.photo;
        gender = user.gender != null ? user.gender : Gender.UNKNOWN;
        birthDay = user.birthDay;
        description = user.description;
        school = user.school;
        accountFrom = user.accountFrom != null ? user.accountFrom : AccountFrom.UNKNOWN;
        PreferenceUtil.putString(PreferenceConsts.USER_INFO, GsonInstance.INSTANCE.get().toJson(this));
    }

    /**
     * Clears the profile and ends the account session, so isLogin() is false afterwards.
     */
    public synchronized void logout() {
        userId = null;
        username = null;
        photo = null;
        gender = Gender.UNKNOWN;
        birthDay = 0;
        description = null;
        school = null;
        accountFrom = AccountFrom.UNKNOWN;
        PreferenceUtil.remove(PreferenceConsts.USER_INFO);
        YDLoginManager.getInstance(Env.context()).logout();
    }
}
