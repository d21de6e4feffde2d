/*
 * Keeps one process-wide java.net CookieManager, backed by DictCookieStore and registered as the
 * default cookie handler. It copies its cookies out in two forms: a Cookie header string for HTTP
 * requests, and Set-Cookie lines for the Android WebView cookie manager. put stores one Set-Cookie
 * value for a URI, and getCookieHeader and getCookieMapHeader read cookies back. resetCookie and
 * syncKeCookie push account session and login cookies into WebView. The constructor is what
 * installs the default handler, so getInstance must have been called before requests rely on it.
 */
package com.youdao.crackingenglish.common.env;

import android.os.Build;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.youdao.commoninfo.Env;
import com.youdao.commoninfo.info.YDAccountInfoManager;
import com.youdao.crackingenglish.common.NativeAdapter;
import com.youdao.ydaccount.login.YDUserManager;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictCookieManager extends CookieManager {

    private static DictCookieManager mInstance;

    private final boolean mDebug = false;
    private final String TAG = "DictCookieManager";

    /**
     * ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the host that sent them.
     * setDefault makes requests through java.net's HTTP handler use this manager.
     */
    private DictCookieManager(CookieStore store) {
        super(store, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        setDefault(this);
    }

    public static DictCookieManager getInstance() {
        checkInit();
        return mInstance;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. getInstance then reads
     * the field after checkInit returns.
     */
    private static synchronized void checkInit() {
        if (mInstance == null) {
            mInstance = new DictCookieManager(DictCookieStore.getInstance());
        }
    }

    public void put(String uri, String setCookie) {
        try {
            put(new URI(uri), setCookie);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single value in the header-map shape that the inherited put reads, which matches
     * the Set-Cookie key case-insensitively. On an exception the trace is printed and the cookie
     * is not stored.
     */
    public void put(URI uri, String setCookie) {
        Map<String, List<String>> cookieFields = new HashMap<>();
        List<String> setCookies = new ArrayList<>(1);
        setCookies.add(setCookie);
        cookieFields.put("Set-cookie", setCookies);

        try {
            put(uri, cookieFields);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A malformed URL yields an empty header instead of an exception.
     */
    public String getCookieHeader(String requestUrl) {
        try {
            return getCookieHeader(new URI(requestUrl));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each cookie is followed by a semicolon, so plain cookies a=1 and b=2 give "a=1;b=2;" with a
     * trailing separator. No matching cookies give an empty string.
     */
    public String getCookieHeader(URI requestUri) {
        List<HttpCookie> cookies = getCookieStore().get(requestUri);
        StringBuilder cookieStr = new StringBuilder();
        if (cookies != null) {
            for (HttpCookie cookie: cookies) {
                cookieStr.append(cookie.toString());
                cookieStr.append(";");
            }
        }

        return cookieStr.toString();
    }

    /**
     * First copies every stored cookie into WebView, then overwrites the session and login cookies
     * for the account domain, then persists them: flush on Lollipop and later,
     * CookieSyncManager.sync before that. createInstance comes first because
     * CookieSyncManager.getInstance throws if no instance exists.
     */
    public void resetCookie(WebView webView) {
        CookieSyncManager.createInstance(webView.getContext());
        android.webkit.CookieManager cookieManger = android.webkit.CookieManager.getInstance();
        for (URI uri : getCookieStore().getURIs()) {
            List<HttpCookie> httpCookies = getCookieStore().get(uri);
            for (HttpCookie cookie : httpCookies) {
                cookieManger.setCookie(uri.toString(), buildCookieForWebview(cookie));
            }
        }

        YDUserManager userManager = YDUserManager.getInstance(Env.context());
        // Values used when the user is not logged in. Because they are still written, a logged-out
        // state overwrites any earlier session and login cookies.
        String sess_SET = String.format("%s=%s;Domain=.youdao.com", "DICT_SESS", "");
        String login_SET = String.format("%s=%s;Domain=.youdao.com", "DICT_LOGIN", "");
        if (YDAccountInfoManager.getInstance().isLogin()) {
            sess_SET = String.format("%s=%s;Domain=.youdao.com", "DICT_SESS", userManager.getSessionCookie());
            login_SET = String.format("%s=%s;Domain=.youdao.com", "DICT_LOGIN", userManager.getLoginCookie());
        }
        cookieManger.setCookie("http://www.youdao.com", sess_SET);
        cookieManger.setCookie("http://www.youdao.com", login_SET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManger.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * WebView expects a Set-Cookie line, so a version-0 cookie is rebuilt as name=value followed
     * by whichever of Path, Domain and Port are set; for example "sid=abc;Path=/;". Other versions
     * use HttpCookie.toString.
     */
    private String buildCookieForWebview(final HttpCookie cookie) {
        if (cookie.getVersion() == 0) {
            StringBuilder builder = new StringBuilder();
            buildCookieAttribute(builder, cookie.getName(), cookie.getValue());
            buildCookieAttribute(builder, "Path", cookie.getPath());
            buildCookieAttribute(builder, "Domain", cookie.getDomain());
            buildCookieAttribute(builder, "Port", cookie.getPortlist());
            return builder.toString();
        } else {
            return cookie.toString();
        }
    }

    /**
     * A null attribute is left out entirely rather than written with an empty value.
     */
    private void buildCookieAttribute(StringBuilder builder, String name, final String value) {
        if (value != null) {
            builder.append(name);
            builder.append("=");
            builder.append(value);
            builder.append(";");
        }
    }

    /**
     * A null URI gives an empty map with no Cookie entry. This includes a URI that failed to parse
     * in the String overload below.
     */
    public static Map<String, String> getCookieMapHeader(final URI uri) {
        Map<String, String> headers = new HashMap<>();
        if (uri != null) {
            headers.put("Cookie", DictCookieManager.getInstance().getCookieHeader(uri));
        }
        return headers;
    }

    public static Map<String, String> getCookieMapHeader(final String uri) {
        URI realUri = null;
        try {
            realUri = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return getCookieMapHeader(realUri);
    }

    /**
     * Copies the account's session and login cookies into WebView for two fixed hosts. If no
     * account info is registered yet, NativeAdapter.accountInfo is installed first. The second
     * null check returns early if none is available even after that.
     */
    public static void syncKeCookie() {
        CookieSyncManager.createInstance(Env.context());
        if (YDAccountInfoManager.getInstance() == null) {
            YDAccountInfoManager.setYdAccountInfo(NativeAdapter.accountInfo);
        }
        if(YDAccountInfoManager.getInstance() == null) {
            return;
        }
        android.webkit.CookieManager.getInstance().setCookie("ke.youdao.com", "DICT_SESS=" +
                YDAccountInfoManager.getInstance().getSessionCookie());
        android.webkit.CookieManager.getInstance().setCookie("ke.youdao.com", "DICT_LOGIN=" +
                YDAccountInfoManager.getInstance().getLoginCookie());
        android.webkit.CookieManager.getInstance().setCookie("xue.youdao.com", "DICT_SESS=" +
                YDAccountInfoManager.getInstance().getSessionCookie());
        android.webkit.CookieManager.getInstance().setCookie("xue.youdao.com", "DICT_LOGIN=" +
                YDAccountInfoManager.getInstance().getLoginCookie());
    }
}
