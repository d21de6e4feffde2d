/*
 * Collects the string keys, cookie names and URL templates for the account login flows. Most URLs
 * are built once, when the class is initialized, from the account server configured in
 * YDAccountShareConfig, and many also append the string form of the CommonInfo instance. The %s
 * markers are filled later with String.format. Because these values are fixed at the first use of
 * the class, the configuration must be in place before anything reads LoginConsts.
 */
package com.youdao.ydaccount.constant;

import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.internet.CommonInfo;

/**
 * 登陆常量
 * <p/>
 */

public class LoginConsts {

    public static final String LOGIN_FROM_TYPE = "login_from_type";
    public static final String BIND_PHONEID = "bind_phoneid";
    // 第三方登陆固定字符串
    public static final String LOGIN_FROM_KEY = "from";
    public static final String LOGIN_TYPE_KEY = "type";
    public static final String ENCRYPT_KEY = "rsa";
    /**
     * Used as JSON field names in the pc/pci response; pc is also the parameter name of the poll
     * request.
     */
    public static final String PC_KEY = "pc";
    public static final String PCI_KEY = "pci";
    public static final String WX_ERR_CODE_KEY = "errcode";
    public static final String PRODUCT = "DICT";
    public static final String URS_TOKEN_TYPE = "urstoken";
    public static final String URS_PHONE_NEW = "urs_phone_new";

    /**
     * Not final, but reassigning it later has no effect on the URL constants below, which copied
     * its value when the class was initialized.
     */
    public static String HTTP_LOGIN_URL_PREFIX = YDAccountShareConfig.getInstance().getAccountServer();

    // url
    public static final String URS_HTTP_LOGIN_URL = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&tp=urstoken&cf=7&show=true&pci=%s&um=true&isbindphone=1&product=DICT" + CommonInfo.getInstance();
    /**
     * Same query as URS_HTTP_LOGIN_URL except cf=8 and no isbindphone; the single %s takes the
     * pci.
     */
    public static final String URS_GET_BIND_COOKIE_URL = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&tp=urstoken&cf=8&show=true&pci=%s&um=true&product=DICT" + CommonInfo.getInstance();
    /**
     * Three placeholders, filled in order with acc, access_token and opid.
     */
    public static final String SSO_HTTP_LOGIN_URL = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&product=DICT&tp=tpac&cf=7&f=1&show=true&acc=%s&access_token=%s&opid=%s&isbindphone=1" + CommonInfo.getInstance();
    /**
     * The cf=8 counterpart of SSO_HTTP_LOGIN_URL, without isbindphone.
     */
    public static final String PHONE_BIND_INFO = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&product=DICT&tp=tpac&cf=8&f=1&show=true&acc=%s&access_token=%s&opid=%s" + CommonInfo.getInstance();
    /**
     * Carries its own absolute host instead of the configured prefix and gets no CommonInfo
     * suffix. It fixes acc to the same value as LOGIN_THIRD_TYPE_PHONE and leaves two
     * placeholders, for access_token and opid.
     */
    public static final String PHONE_GET_BIND_COOKIE = "https://account.example/login/acc/login?app=mobile&product=DICT&tp=tpac&cf=8&f=1&show=true&acc=urs-phone&access_token=%s&opid=%s&isbindphone=1";
    public static final String PHONE_BIND_THIRD_LOGIN = HTTP_LOGIN_URL_PREFIX + "/bind/bindphone?product=DICT&isbindphone=1" + CommonInfo.getInstance();
    public static final String PHONE_UNBIND = HTTP_LOGIN_URL_PREFIX + "/bind/unbindphone?product=DICT&isbindphone=1&app=mobile" + CommonInfo.getInstance();
    /**
     * No CommonInfo suffix here; the placeholders are acc, the WeChat auth code and the app id, in
     * that order.
     */
    public static final String SSO_WX_LOGIN_URL = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&product=DICT&tp=tpac&cf=7&f=1&show=true&acc=%s&code=%s&appid=%s&isbindphone=1";
    /**
     * The cf=8 form of SSO_WX_LOGIN_URL, without isbindphone, with the same three placeholders.
     */
    public static final String SSO_WX_BIND_COOKIE_URL = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&product=DICT&tp=tpac&cf=8&f=1&show=true&acc=%s&code=%s&appid=%s";
    /**
     * Two placeholders: tp, then al.
     */
    public static final String RP_URL = HTTP_LOGIN_URL_PREFIX
            + "/rp?app=mobile&product=DICT&tp=%s&al=%s";
    /**
     * The web login activity fills this with the provider type and the pci; no CommonInfo suffix
     * is added here.
     */
    public static final String LOGIN_URL = HTTP_LOGIN_URL_PREFIX
            + "/login?app=mobile&product=DICT&tp=%s&cf=7&pci=%s";
    /**
     * Only the tp placeholder; the web login activity appends the CommonInfo string itself after
     * formatting.
     */
    public static final String POLL_URL = HTTP_LOGIN_URL_PREFIX
            + "/poll?app=mobile&product=DICT&tp=%s";
    public static final String CQ_URL = HTTP_LOGIN_URL_PREFIX
            + "/co/cq?app=mobile&cf=3&um=true&product=DICT&isbindphone=1" + CommonInfo.getInstance();

    public static final String LOGIN_COOKIE_KEY = "DICT_LOGIN";
    public static final String BIND_COOKIE_KEY = "DICT_BIND";
    public static final String SESSION_COOKIE_KEY = "DICT_SESS";
    /**
     * JSON field read from the poll response; a non-empty value moves the web login on to the
     * access token step.
     */
    public static final String PERSIST_COOKIE_KEY = "DICT-PC";

    public static final String LO_KEY = "lo";
    public static final String LOGIN_KEY = "login";

    // sinaweibo
    public static final String FROM_DICT_WEIBO = "tsina";
    public static final String WEIBO_REDIRECT_URL = "http://www.dict.example/callback";
    /**
     * One comma-separated scope string with no spaces, joined from several literals.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * Compared by exact equality against each finished page URL in the web login activity.
     */
    public static final String LOGIN_SUCCESS_URL = "http://dict.example/weibo2cidian-success.html";

    // QQ
    public static final String FROM_DICT_QQ = "qq";
    public static final String TENCENT_OPEN_ID_KEY = "openid";
    public static final String TENCENT_ACCESS_TOKEN_KEY = "access_token";
    public static final String QQ_SCOPE = "all";

    public static final String ERROR_CODE_KEY = "tpcode";


    // weixin
    public static final String WX_SCOPE = "snsapi_userinfo";

    public static final String LOGIN_THIRD_TYPE_PHONE = "urs-phone";


    public static final String USER_NAME_KEY = "username";

    public static final String USER_ID_KEY = "userid";

    public static final String USER_IMAGE_URL_KEY = "imageurl";

    public static final String USER_BIG_IMAGE_URL_KEY = "imageurl_big";

    public static final String BIND_PHONE = "bind_phone";  //    手机号码
    /**
     * The keyfrom value is read once, when the class is initialized, and stays fixed in this URL,
     * as in URL_FORGET_163.
     */
    public static final String URL_REG_163 = "http://reg.example/reg/regClient.jsp?from=" + CommonInfo
            .getInstance().getKeyfrom();

    public static final String URL_FORGET_163 = "http://reg.example/getpasswd/RetakePassword.jsp" +
            "?from=" + CommonInfo.getInstance().getKeyfrom();
    public static final String SET_PHONE_LOGIN_PSW = "http://aq.reg.example/ydaq/appin?module=offlinePasswordFind";
    /**
     * One %s, for the id parameter.
     */
    public static final String RESET_PHONE_LOGIN_PSW = "http://aq.reg.example/ydaq/appin?module=offlinePasswordFind&id=%s";

}
