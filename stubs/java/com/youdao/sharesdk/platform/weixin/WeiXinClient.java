// Stand-in for the maker's share library: WeChat sharing, recorded here instead of sent to WeChat.
package com.youdao.sharesdk.platform.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WeiXinClient {

    private static WeiXinClient sInstance;

    private final Context context;
    private final List<String> shares = new ArrayList<>();
    private IWXAPI api;

    private WeiXinClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WeiXinClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeiXinClient(context);
        }
        return sInstance;
    }

    /** The app id is registered by whoever sends through it. */
    public synchronized IWXAPI getWXAPI() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, null, true);
        }
        return api;
    }

    public boolean isWXAppInstalled() {
        return getWXAPI().isWXAppInstalled();
    }

    public void shareWebPage(String title, String description, boolean toTimeline, String url, Bitmap thumb) {
        shares.add((toTimeline ? "timeline|" : "session|") + title + "|" + description + "|" + url);
    }

    /** What was shared, oldest first. */
    public List<String> getShares() {
        return shares;
    }
}
