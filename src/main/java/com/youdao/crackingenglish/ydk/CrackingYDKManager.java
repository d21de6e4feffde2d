/*
 * Bridge manager for one WebView: the constructor sets the WebView's user agent and keeps the view
 * until onDestroy. Each response method wraps a native result in a bridge model (ImageInfo,
 * ShareInfo, PostInfo or UserInfo), turns it into a JsonObject with gson and answers the JS call
 * that the Message stands for. The getYnoteData and getShareData methods call named JS handlers
 * with an OK-status payload and deliver the reply to a callback. The onVoicePause and
 * onAudioPlayEnd methods push event notifications with no callback.
 */
package com.youdao.crackingenglish.ydk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.crackingenglish.common.constant.Consts;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.PostInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

import java.util.ArrayList;

public class CrackingYDKManager extends YDKManager {
    /**
     * These event names must match the handler names registered by the page's JS.
     */
    public static final String ON_VOICE_PAUSE = "onVoicePause";
    public static final String ON_AUDIO_PLAY_END = "onAudioPlayEnd";
    protected WebView mWebview;

    public CrackingYDKManager(Context context, Object activityProxy, WebView webView) {
        super(context, activityProxy, webView);
        // Uses the parameter rather than the field, so calling it before the field is assigned is
        // fine; a null view is skipped.
        setupUserAgent(webView);
        mWebview = webView;
    }

    private void setupUserAgent(WebView webView){
        if(webView == null){
            return;
        }
        WebSettings settings = webView.getSettings();
        // Replaces the whole default user-agent string instead of appending to it.
        settings.setUserAgentString(Consts.INSTANCE.getJSBRIDGE_UA());
    }

    /**
     * Null if the manager was built with a null view or after onDestroy.
     */
    public WebView getWebView(){
        return mWebview;
    }

    public void responseChooseImage(Message message, ArrayList<String> localIds) {
        ImageInfo info = new ImageInfo();
        info.addLocalIds(localIds);
        response(message, gson().toJsonTree(info).getAsJsonObject());
    }

    /**
     * Sends a prebuilt result unchanged, with no ImageInfo wrapping.
     */
    public void responseChooseImage(Message message, JsonObject result) {
        response(message, result);
    }

    public void responseUploadImage(Message message, String mediaId) {
        ImageInfo info = new ImageInfo();
        info.setServerId(mediaId);
        response(message, gson().toJsonTree(info).getAsJsonObject());
    }

    public void responseDownloadImage(Message message, String path) {
        ImageInfo info = new ImageInfo();
        // A null or empty path counts as failure, e.g. "" gives CODE_ERROR and "Download fail..."
        // with no localId.
        if (TextUtils.isEmpty(path)) {
            info.setCode(JsonUtils.CODE_ERROR);
            info.setErrMsg("Download fail...");
        } else {
            info.setCode(JsonUtils.CODE_OK);
            info.setErrMsg("Download success...");
            // The page gets a local id derived from the path, not the path itself.
            info.setLocalId(YDKUtils.getLocalIdByPath(path));
        }
        response(message, gson().toJsonTree(info).getAsJsonObject());
    }

    public void responseShare(Message message, String type) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        response(message, gson().toJsonTree(info).getAsJsonObject());
    }

    public void responseLogin(Message message, UserInfo info) {
        response(message, gson().toJsonTree(info).getAsJsonObject());
    }

    public void responsePost(Message message, String postId) {
        PostInfo info = new PostInfo();
        info.setPostId(postId);
        response(message, gson().toJsonTree(info).getAsJsonObject());
    }

    public void getYnoteData(ResponseCallback callback) {
        // JsonUtils.makeOkJsonObject gives the OK-status payload; the page's reply reaches the
        // callback.
        callHandler("getYnoteData", JsonUtils.makeOkJsonObject(), callback);
    }

    public void getShareData(ResponseCallback callback) {
        callHandler("getShareData", JsonUtils.makeOkJsonObject(), callback);
    }

    public void onVoicePause(String localId){

        JsonObject jsonRes = JsonUtils.makeOkJsonObject();
        // The payload carries the OK status plus the paused audio's localId; a null callback means
        // no reply is awaited.
        jsonRes.addProperty("localId", localId);
        callHandler(ON_VOICE_PAUSE, jsonRes, null);
    }

    public void onAudioPlayEnd(){
        callHandler(ON_AUDIO_PLAY_END, JsonUtils.makeOkJsonObject(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the parent teardown so the manager no longer holds the view, and
        // getWebView returns null from then on.
        mWebview = null;
    }
}
