package com.youdao.crackingenglish.common.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.youdao.commoninfo.Env;
import com.youdao.commoninfo.info.YDAccountInfoManager;

public class CookieUtils {
    /**
     * Copies the account's session and login cookies into the WebView cookie store. The domain
     * attribute makes them apply to subdomains too.
     */
    public static void syncCookie() {
        CookieSyncManager.createInstance(Env.context());
        CookieManager.getInstance().setCookie("https://dict-service.example",
                "DICT_SESS=" + YDAccountInfoManager.getInstance().getSessionCookie() + "; domain=.dict-service.example");
        CookieManager.getInstance().setCookie("https://dict-service.example",
                "DICT_LOGIN=" + YDAccountInfoManager.getInstance().getLoginCookie() + "; domain=.dict-service.example");

    }
}
