package com.youdao.crackingenglish.common.env;

import android.content.Context;
import android.content.SharedPreferences;

import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.common.gson.GsonInstance;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Cookie store that outlives the process. Matching and expiry are left to the JDK's in-memory
 * store; every cookie with a lifetime (max-age or expires) is also written to preferences and read
 * back on the next start. Session cookies stay in memory only, as in a browser.
 */
public class DictCookieStore implements CookieStore {

    private static final String PREFS_NAME = "dict_cookie_store";

    private static DictCookieStore sInstance;

    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPrefs;

    public static synchronized DictCookieStore getInstance() {
        if (sInstance == null) {
            sInstance = new DictCookieStore(Env.context());
        }
        return sInstance;
    }

    private DictCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            SavedCookie saved = GsonInstance.INSTANCE.get().fromJson((String) entry.getValue(), SavedCookie.class);
            long maxAge = (saved.expiresAt - System.currentTimeMillis()) / 1000;
            if (maxAge <= 0) {
                editor.remove(entry.getKey());
                continue;
            }
            HttpCookie cookie = new HttpCookie(saved.name, saved.value);
            cookie.setDomain(saved.domain);
            cookie.setPath(saved.path);
            cookie.setSecure(saved.secure);
            cookie.setVersion(saved.version);
            cookie.setMaxAge(maxAge);
            try {
                mStore.add(saved.uri == null ? null : new URI(saved.uri), cookie);
            } catch (URISyntaxException e) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // A cookie without a lifetime replaces any saved one of the same name, and a max-age of 0
        // deletes it.
        if (cookie.getMaxAge() > 0) {
            SavedCookie saved = new SavedCookie();
            saved.uri = uri == null ? null : uri.toString();
            saved.name = cookie.getName();
            saved.value = cookie.getValue();
            saved.domain = cookie.getDomain();
            saved.path = cookie.getPath();
            saved.secure = cookie.getSecure();
            saved.version = cookie.getVersion();
            saved.expiresAt = System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            mPrefs.edit().putString(key(cookie), GsonInstance.INSTANCE.get().toJson(saved)).apply();
        } else {
            mPrefs.edit().remove(key(cookie)).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        mPrefs.edit().remove(key(cookie)).apply();
        return mStore.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        mPrefs.edit().clear().apply();
        return mStore.removeAll();
    }

    /**
     * One saved entry per cookie identity, which is name, domain and path as in RFC 6265.
     */
    private static String key(HttpCookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private static class SavedCookie {
        String uri;
        String name;
        String value;
        String domain;
        String path;
        boolean secure;
        int version;
        long expiresAt;
    }
}
