// Stand-in for the maker's share library: Weibo sharing, recorded here instead of sent to Weibo.
package com.youdao.sharesdk.platform.weibo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class WeiBoClient {

    private static WeiBoClient sInstance;

    private final List<String> shares = new ArrayList<>();

    public static synchronized WeiBoClient getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new WeiBoClient();
        }
        return sInstance;
    }

    public void shareText(String text) {
        shares.add(text);
    }

    /** What was shared, oldest first. */
    public List<String> getShares() {
        return shares;
    }
}
