// Stand-in for the URS sign-in SDK: its calls, made over HTTP to the sign-in endpoints of the local account server.
package com.netease.loginapi;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Calls run one at a time, in the order made; the callback is called on the main thread. */
public class NELoginAPI {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "urs");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final int TIMEOUT_MS = 10000;

    private final URSAPICallback callback;

    public NELoginAPI(URSAPICallback callback) {
        this.callback = callback;
    }

    public void requestInitMobApp() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Answer answer = initMobApp();
                    if (answer.ok()) {
                        deliverSuccess(URSAPI.INIT_MOB_APP);
                    } else {
                        deliverError(URSAPI.INIT_MOB_APP, answer);
                    }
                } catch (IOException e) {
                    deliverError(URSAPI.INIT_MOB_APP, e);
                }
            }
        });
    }

    public void aquireSmsCode(final String mobile) {
        call(URSAPI.AQUIRE_SMS_CODE, "/urs/sms/acquire", params("mobile", mobile));
    }

    public void vertifySmsCode(String mobile, String code, LoginOptions options) {
        call(URSAPI.VERTIFY_SMS_CODE, "/urs/sms/verify", params("mobile", mobile, "code", code));
    }

    public void requestURSLogin(String account, String password, LoginOptions options) {
        call(URSAPI.URS_LOGIN, "/urs/login", params("account", account,
                "password", md5(password),
                "accountType", options == null ? "" : options.getAccountType().name()));
    }

    private void call(final URSAPI api, final String path, final Map<String, String> params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NEConfig.getId() == null) {
                        Answer init = initMobApp();
                        if (!init.ok()) {
                            deliverError(api, init);
                            return;
                        }
                    }
                    params.put("product", NEConfig.getProduct());
                    params.put("id", NEConfig.getId());
                    Answer answer = post(path, params);
                    if (!answer.ok()) {
                        deliverError(api, answer);
                        return;
                    }
                    if (api == URSAPI.VERTIFY_SMS_CODE || api == URSAPI.URS_LOGIN) {
                        NEConfig.setToken(answer.json.optString("token"));
                    }
                    deliverSuccess(api);
                } catch (IOException e) {
                    deliverError(api, e);
                }
            }
        });
    }

    private Answer initMobApp() throws IOException {
        Answer answer = post("/urs/initMobApp", params("product", NEConfig.getProduct()));
        if (answer.ok()) {
            NEConfig.setApp(answer.json.optString("id"), answer.json.optString("key"));
        }
        return answer;
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static Answer post(String path, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(NEConfig.BASE_URL + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            return new Answer(status, json);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    private static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void deliverSuccess(final URSAPI api) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success carries no result object in this stub, because result and extra are both
                // null, whereas the SDK can hand back what the call produced.
                callback.onSuccess(api, null, null);
            }
        });
    }

    private void deliverError(URSAPI api, Answer answer) {
        int code = answer.json.optInt("code", -1);
        Object result = answer.json.optString("message");
        if (code == 411) {
            result = new SmsUnlockCode(answer.json.optString("unlockCode"), answer.json.optString("number"));
        }
        deliverError(api, answer.status, code, result);
    }

    private void deliverError(URSAPI api, IOException e) {
        deliverError(api, -1, -1, String.valueOf(e));
    }

    private void deliverError(final URSAPI api, final int resultCode, final int errorCode, final Object result) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(api, resultCode, errorCode, result, null);
            }
        });
    }

    private static final class Answer {
        final int status;
        final JSONObject json;

        Answer(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }

        boolean ok() {
            return status == 200 && json.optInt("code", -1) == 200;
        }
    }
}
