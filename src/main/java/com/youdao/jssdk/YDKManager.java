/*
 * Bridges a WebView page and native handlers by exchanging JSON Message objects. The page posts
 * text through the JavaScript interface, and postMessage moves it to the main thread. There
 * handleMessageFromPage either resolves a pending native call's callback, or hands a page call to
 * an annotated proxy method first and the HandlerCallback second. Answers and native calls leave
 * through sendToPage, which also posts to the main thread and runs script only while a WebView is
 * attached. onDestroy detaches the view, proxy and callback and clears pending callbacks, after
 * which page messages are dropped.
 */
package com.youdao.jssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Joins a page in a WebView and native code through messages (see {@link Message}) as JSON text.
 * <p>
 * Page to native: {@code window.YDKNative.postMessage(json)}, either a call
 * {@code {"handlerName":..., "callbackId":..., "data":{...}}} or the answer to a native call
 * {@code {"responseId":..., "responseData":{...}}}.
 * <p>
 * Native to page: {@code window.YDKBridge.handleMessageFromNative(message)} gets either the answer
 * to a page call {@code {"responseId":<its callbackId>, "responseData":{...}}} or a native call
 * {@code {"handlerName":..., "data":{...}[, "callbackId":...]}}.
 * <p>
 * A page call goes to the proxy's {@link JsBridgeInterface} method of that name, else to the
 * built-in call of that name on the {@link HandlerCallback}, else it is answered with an error.
 * Calls are handled on the main thread, in the order the page sent them.
 */
public class YDKManager {
    /**
     * Pages reach this object as window.YDKNative, so renaming the constant changes the name every
     * page must use.
     */
    public static final String JS_INTERFACE_NAME = "YDKNative";
    /**
     * sendToPage builds window.YDKBridge.handleMessageFromNative(...) from this and the next
     * constant.
     */
    public static final String JS_BRIDGE_OBJECT = "YDKBridge";
    public static final String JS_RECEIVE_FUNCTION = "handleMessageFromNative";

    private static final String TAG = "YDKManager";

    private Context mContext;
    private Object mProxy;
    /**
     * Volatile because onDestroy clears it while posted runnables read it; sendToPage copies it to
     * a local so a clear cannot land between check and call.
     */
    private volatile WebView mWebView;
    private HandlerCallback mHandlerCallback;
    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled once in the constructor and afterwards only read, by handler name.
     */
    private final Map<String, Method> mJsMethods = new HashMap<String, Method>();
    /**
     * Keyed by the callbackId sent with a native call; an entry leaves only when the page answers
     * it or on onDestroy, so unanswered calls stay until then.
     */
    private final Map<String, ResponseCallback> mResponseCallbacks = new HashMap<String, ResponseCallback>();
    /**
     * Changed only under the mResponseCallbacks lock.
     */
    private int mCallbackSequence;

    public YDKManager(Context context, Object activityProxy, WebView webView) {
        mContext = context;
        mProxy = activityProxy;
        mWebView = webView;
        if (activityProxy != null) {
            // getMethods lists only public methods, inherited ones included; a method is kept only
            // when it is annotated, takes no parameters and returns a BaseJsHandler subtype.
            for (Method method : activityProxy.getClass().getMethods()) {
                if (method.isAnnotationPresent(JsBridgeInterface.class)
                        && method.getParameterTypes().length == 0
                        && BaseJsHandler.class.isAssignableFrom(method.getReturnType())) {
                    // Lets invoke reach public methods declared in a proxy class that is not
                    // itself public.
                    method.setAccessible(true);
                    mJsMethods.put(method.getName(), method);
                }
            }
        }
        if (webView != null) {
            webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Gson gson() {
        return mGson;
    }

    public void setHandlerCallback(HandlerCallback handlerCallback) {
        mHandlerCallback = handlerCallback;
    }

    /**
     * Answers a page call. A message without callbackId wants no answer, so nothing is sent.
     */
    public void response(Message message, JsonObject data) {
        if (message == null || TextUtils.isEmpty(message.callbackId)) {
            return;
        }
        Message answer = new Message();
        // The page's callbackId comes back as responseId, so the page can match the answer to its
        // call.
        answer.responseId = message.callbackId;
        answer.responseData = data;
        sendToPage(answer);
    }

    /**
     * Calls the page's handler; the page's answer goes to callback, which may be null.
     */
    public void callHandler(String handlerName, JsonObject data, ResponseCallback callback) {
        Message message = new Message();
        message.handlerName = handlerName;
        message.data = data;
        if (callback != null) {
            synchronized (mResponseCallbacks) {
                // Incremented before use, so the first id is native_1; the id and its map entry
                // are made under one lock, so concurrent calls cannot share an id.
                message.callbackId = "native_" + (++mCallbackSequence);
                mResponseCallbacks.put(message.callbackId, callback);
            }
        }
        // Without a callback the message goes with no callbackId.
        sendToPage(message);
    }

    public void onDestroy() {
        // Drops queued incoming messages and outgoing scripts that have not yet run.
        mMainHandler.removeCallbacksAndMessages(null);
        WebView webView = mWebView;
        // After this, handleMessageFromPage and the sendToPage runnables see null and do nothing.
        mWebView = null;
        if (webView != null) {
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        }
        mHandlerCallback = null;
        mProxy = null;
        synchronized (mResponseCallbacks) {
            mResponseCallbacks.clear();
        }
    }

    /**
     * The page's only entry; it may come on any thread and is handled on the main thread.
     */
    @JavascriptInterface
    public void postMessage(final String json) {
        // Posting to the main looper keeps page calls in their arrival order.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessageFromPage(json);
            }
        });
    }

    private void sendToPage(Message message) {
        // The "window.YDKBridge&&" guard skips the call when the page has no bridge object. The
        // JSON is built now, on the caller's thread, so later changes to message are not sent; a
        // sample result is
        // window.YDKBridge&&window.YDKBridge.handleMessageFromNative({"responseId":"3","responseData":{...}});
        final String script = "window." + JS_BRIDGE_OBJECT + "&&window." + JS_BRIDGE_OBJECT + "."
                + JS_RECEIVE_FUNCTION + "(" + mGson.toJson(message) + ");";
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebView;
                if (webView != null) {
                    // Runs on the main thread, as WebView requires; the null callback discards the
                    // script's result.
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    private void handleMessageFromPage(String json) {
        if (mWebView == null) {
            return;
        }
        Message message;
        try {
            // Malformed JSON is logged and dropped; the page gets no answer because no callbackId
            // could be read.
            message = mGson.fromJson(json, Message.class);
        } catch (Exception e) {
            Log.e(TAG, "bad message from page", e);
            return;
        }
        // Gson yields null for empty input.
        if (message == null) {
            return;
        }
        // responseId is checked before handlerName, so a message carrying both is treated only as
        // an answer; an unknown or already answered id is ignored.
        if (!TextUtils.isEmpty(message.responseId)) {
            ResponseCallback callback;
            synchronized (mResponseCallbacks) {
                callback = mResponseCallbacks.remove(message.responseId);
            }
            if (callback != null) {
                callback.onResponse(message.responseData);
            }
            return;
        }
        if (TextUtils.isEmpty(message.handlerName)) {
            return;
        }
        try {
            // The proxy comes first, so a proxy method with a built-in call's name replaces it; a
            // proxy method that returns null falls through to the built-ins.
            if (!callProxy(message) && !callHandlerCallback(message)) {
                responseError(message, "no handler: " + message.handlerName);
            }
        } catch (Throwable t) {
            // Method.invoke wraps whatever the handler threw; unwrapping gives the page the
            // handler's own message.
            if (t instanceof InvocationTargetException && t.getCause() != null) {
                t = t.getCause();
            }
            Log.e(TAG, "handler " + message.handlerName + " failed", t);
            // A null exception message is sent as the text "null".
            responseError(message, String.valueOf(t.getMessage()));
        }
    }

    private boolean callProxy(Message message) throws Exception {
        Method method = mJsMethods.get(message.handlerName);
        Object proxy = mProxy;
        if (method == null || proxy == null) {
            return false;
        }
        // The proxy method runs for every call, so it may return a fresh handler for each message.
        BaseJsHandler handler = (BaseJsHandler) method.invoke(proxy);
        if (handler == null) {
            return false;
        }
        // The handler gets this manager before handle runs, so it can answer through it.
        handler.mYdkManager = this;
        handler.handle(message);
        return true;
    }

    /**
     * Built-in calls; their arguments are read from the message data under the parameter names
     * (rLog gets the whole data object as text). A call that returns a boolean is answered at
     * once: ok for true, error for false.
     */
    private boolean callHandlerCallback(Message message) {
        HandlerCallback callback = mHandlerCallback;
        if (callback == null) {
            return false;
        }
        // A missing data object becomes empty, so the models parsed from it below get default
        // fields instead of being null.
        JsonObject data = message.data != null ? message.data : new JsonObject();
        String name = message.handlerName;
        if ("getProductInfo".equals(name)) {
            // If the callback returns null, toJsonTree gives JsonNull and getAsJsonObject throws;
            // the catch in handleMessageFromPage then answers with an error.
            response(message, mGson.toJsonTree(callback.getProductInfo()).getAsJsonObject());
        } else if ("getUserInfo".equals(name)) {
            response(message, mGson.toJsonTree(callback.getUserInfo()).getAsJsonObject());
        } else if ("login".equals(name)) {
            // login, stopRecord, uploadVoice, chooseImage, downloadImage, uploadImage, share and
            // ajax receive the message and answer it themselves later.
            callback.login(message);
        } else if ("playVoice".equals(name)) {
            // null and 0 are passed as the fallback values for text and type.
            responseResult(message, callback.playVoice(message, YDKMsgUtils.optString(message, "text", null),
                    YDKMsgUtils.optFloat(message, "type", 0)));
        } else if ("pauseVoice".equals(name)) {
            responseResult(message, callback.pauseVoice(message, YDKMsgUtils.optString(message, "text", null)));
        } else if ("stopVoice".equals(name)) {
            responseResult(message, callback.stopVoice(message, YDKMsgUtils.optString(message, "text", null)));
        } else if ("startRecord".equals(name)) {
            responseResult(message, callback.startRecord());
        } else if ("stopRecord".equals(name)) {
            callback.stopRecord(message);
        } else if ("uploadVoice".equals(name)) {
            callback.uploadVoice(message, YDKMsgUtils.optString(message, "text", null));
        } else if ("chooseImage".equals(name)) {
            callback.chooseImage(message);
        } else if ("previewImage".equals(name)) {
            responseResult(message, callback.previewImage(mGson.fromJson(data, ImageInfo.class)));
        } else if ("downloadImage".equals(name)) {
            callback.downloadImage(message, YDKMsgUtils.optString(message, "imageUrl", null),
                    YDKMsgUtils.optInt(message, "length", 0));
        } else if ("uploadImage".equals(name)) {
            callback.uploadImage(message, YDKMsgUtils.optString(message, "localId", null),
                    YDKMsgUtils.optInt(message, "maxDataSize", 0));
        } else if ("share".equals(name)) {
            callback.share(message, mGson.fromJson(data, ShareInfo.class));
        } else if ("ajax".equals(name)) {
            callback.handleAjaxRequest(message, mGson.fromJson(data, AjaxInfo.class));
        } else if ("toast".equals(name)) {
            responseResult(message, callback.toast(YDKMsgUtils.optString(message, "msg", null),
                    YDKMsgUtils.optString(message, "option", null), YDKMsgUtils.optInt(message, "duration", 0)));
        } else if ("rLog".equals(name)) {
            // JsonObject.toString gives compact JSON text, such as {"level":"info"}.
            responseResult(message, callback.rLog(data.toString()));
        } else {
            // An unknown name returns false, so handleMessageFromPage answers "no handler:
            // <name>".
            return false;
        }
        return true;
    }

    private void responseResult(Message message, boolean ok) {
        response(message, ok ? JsonUtils.makeOkJsonObject() : JsonUtils.makeErrorJsonObject());
    }

    private void responseError(Message message, String errMsg) {
        JsonObject error = JsonUtils.makeErrorJsonObject();
        // addProperty replaces any errMsg the error object already holds.
        error.addProperty("errMsg", errMsg);
        response(message, error);
    }
}
