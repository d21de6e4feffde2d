package com.youdao.crackingenglish.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.common.env.DictCookieStore;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.jssdk.YDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a local page's part (Robolectric's WebView runs no script): sends the bridge the messages
 * the page sends through window.YDKNative.postMessage and reads what the bridge hands to
 * window.YDKBridge.handleMessageFromNative.
 */
public final class BridgePage {
    public final WebActivity activity;
    public final ShadowWebView web;
    private final YDKManager bridge;
    private final List<JsonObject> received = new ArrayList<>();
    private String lastScript;
    private int seq;

    private BridgePage(WebActivity activity) {
        this.activity = activity;
        web = shadowOf((WebView) activity.findViewById(R.id.webView));
        bridge = (YDKManager) web.getJavascriptInterface("YDKNative");
    }

    /** A device nobody is logged in on: no user, no session cookies (logout alone keeps the cookies). */
    public static void loggedOut() {
        User.getInstance().logout();
        DictCookieStore.getInstance().removeAll();
    }

    /** Opens the page of the WebActivity that a route (WebRouter...) started from the application. */
    public static BridgePage openStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return new BridgePage(Robolectric.buildActivity(WebActivity.class, intent).setup().get());
    }

    /** The text of a page in the app's assets, e.g. "html/level.html". */
    public static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
             Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The data the page's script sends with this handler (its object literal, read leniently). */
    public static String pageData(String page, String handler) throws Exception {
        Matcher m = Pattern.compile("callNative\\('" + handler + "', (\\{.*?\\}), function").matcher(asset(page));
        if (!m.find()) {
            throw new AssertionError(page + " sends no " + handler);
        }
        JsonReader reader = new JsonReader(new StringReader(m.group(1)));
        reader.setLenient(true);
        return new JsonParser().parse(reader).toString();
    }

    /** Sends a call that wants no answer. */
    public void send(String handler, String data) {
        bridge.postMessage("{\"handlerName\":\"" + handler + "\",\"data\":" + data + "}");
        pump();
    }

    /** Sends a call and waits for its first answer (responseData). */
    public JsonObject call(String handler, String data) {
        String id = post(handler, data);
        return answer(id, 1);
    }

    /** Sends a call and returns its callbackId without waiting. */
    public String post(String handler, String data) {
        String id = "page_" + (++seq);
        bridge.postMessage("{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"" + id + "\"}");
        return id;
    }

    /** Waits for the n-th answer to this callbackId and returns its responseData. */
    public JsonObject answer(String id, int n) {
        until(() -> answers(id).size() >= n);
        return answers(id).get(n - 1);
    }

    public List<JsonObject> answers(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : received) {
            if (m.has("responseId") && id.equals(m.get("responseId").getAsString())) {
                list.add(m.getAsJsonObject("responseData"));
            }
        }
        return list;
    }

    /** The payload as the page reads it: data if present (JSON text parsed), else the answer itself. */
    public static JsonElement payload(JsonObject answer) {
        JsonElement d = answer.has("data") ? answer.get("data") : answer;
        while (d.isJsonPrimitive()) {
            d = new JsonParser().parse(d.getAsString());
        }
        return d;
    }

    public static int code(JsonObject answer) {
        return answer.has("code") ? answer.get("code").getAsInt() : 1000;
    }

    /** Runs the main looper task by task, keeping every script handed to the page. */
    public void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            String script = web.getLastEvaluatedJavascript();
            if (script != null && script != lastScript) {
                lastScript = script;
                String json = script.substring(script.indexOf("handleMessageFromNative(") + 24, script.lastIndexOf(");"));
                received.add(new JsonParser().parse(json).getAsJsonObject());
            }
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        } while (true);
    }

    public void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                pump();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
