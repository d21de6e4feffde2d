// Stand-in for the maker's share library: QQ sharing, recorded here instead of sent to QQ.
package com.youdao.sharesdk.platform.qq;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class QQClient {

    private static QQClient sInstance;

    private final List<String> shares = new ArrayList<>();

    public static synchronized QQClient getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new QQClient();
        }
        return sInstance;
    }

    public void shareToQQByDefault(String title, String summary, String targetUrl, String imageUrl, String appName) {
        shares.add(title + "|" + summary + "|" + targetUrl + "|" + imageUrl + "|" + appName);
    }

    /** What was shared, oldest first. */
    public List<String> getShares() {
        return shares;
    }
}
