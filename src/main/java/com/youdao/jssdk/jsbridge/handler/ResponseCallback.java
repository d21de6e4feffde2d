package com.youdao.jssdk.jsbridge.handler;

import com.google.gson.JsonObject;

/**
 * Receives the page's answer to YDKManager.callHandler, on the main thread.
 */
public interface ResponseCallback {
    void onResponse(JsonObject responseData);
}
