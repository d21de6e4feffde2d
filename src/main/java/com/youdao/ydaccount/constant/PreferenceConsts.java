/*
 * Holds fixed key names for preference entries; each is a compile-time String constant, so
 * referencing code gets it inlined.
 */
package com.youdao.ydaccount.constant;

/**
 * 一些preference中的常量
 */

public class PreferenceConsts {

    public static final String PHONE_LOGIN_ID = "com.youdao.phone_login_account_id";
    public static final String PHONE_LOGIN_KEY = "com.youdao.phone_login_account_key";
    public static final String ACCOUNT_INFO_KEY = "com.youdao.account_info";
    public static final String ACCOUNT_PROFILE = "com.youdao.account_profile";
    /**
     * The only key here without the package-style prefix.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String BIND_INFO_KEY = "com.youdao.bind_info_key";
}
