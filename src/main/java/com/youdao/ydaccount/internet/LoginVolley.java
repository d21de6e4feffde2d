/*
 * Wraps the shared VolleyManager for login requests. init stores a context and initialises
 * VolleyManager if it is not yet initialised. The two request methods wrap a URL and optional
 * per-call headers in a BaseRequest and forward results to a NetworkListener. Headers merge the
 * login params' additional headers with the per-call ones, and each Volley error is turned into a
 * LoginException by getLoginException.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;

import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydinternet.YDNetworkResponse;
import com.youdao.ydvolley.NetworkError;
import com.youdao.ydvolley.NetworkResponse;
import com.youdao.ydvolley.ServerError;
import com.youdao.ydvolley.TimeoutError;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginVolley {

    /**
     * Set by init and read by each request's getHeaders to reach the login params.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        // The isInit check stops repeated init calls from re-initialising VolleyManager, but the
        // stored context is still replaced on each call.
        if (!VolleyManager.isInit()) {
            VolleyManager.init(context);
        }
    }

    public static void doStringRequest(final String url, final Map<String, String> headers, final YDLoginManager.NetworkListener<String> listener) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley asks for them, so they reflect the login params at
                // that moment. Per-call headers are added last and override an additional header
                // with the same name.
                Map<String, String> result = new HashMap<>();
                Params loginParams = YDLoginManager.getInstance(sContext).getParams();
                if (loginParams != null && loginParams.getAdditionalHeaders() != null) {
                    result = loginParams.getAdditionalHeaders();
                }
                if (headers != null) {
                    result.putAll(headers);
                }
                return result;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String value) {
                listener.onSuccess(value);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(getLoginException(error));
            }
        });
    }

    /**
     * Same flow as doStringRequest, but it delivers the full YDNetworkResponse, so callers can
     * read the raw body bytes and all headers, including Set-Cookie.
     */
    public static void doNetworkResponseRequest(final String url, final Map<String, String> headers, final YDLoginManager.NetworkListener<YDNetworkResponse> listener) {
        VolleyManager.getInstance().doNetworkResponseRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> result = new HashMap<>();
                Params loginParams = YDLoginManager.getInstance(sContext).getParams();
                if (loginParams != null && loginParams.getAdditionalHeaders() != null) {
                    result = loginParams.getAdditionalHeaders();
                }
                if (headers != null) {
                    result.putAll(headers);
                }
                return result;
            }
        }, new VolleyManager.Listener<YDNetworkResponse>() {
            @Override
            public void onSuccess(YDNetworkResponse value) {
                listener.onSuccess(value);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(getLoginException(error));
            }
        });
    }

    /**
     * The first matching type wins, checked in order: timeout, network, then server. Any other
     * error becomes UNKNOWN carrying the error's message, which getErrorMessage then returns if it
     * is non-empty.
     */
    public static LoginException getLoginException(VolleyError error) {
        LoginException exception;
        if (error instanceof TimeoutError) {
            exception = new LoginException(LoginException.ERROR_CODE.TIMEOUT_ERROR);
        } else if (error instanceof NetworkError) {
            exception = new LoginException(LoginException.ERROR_CODE.NETWORK_ERROR);
        } else if (error instanceof ServerError) {
            NetworkResponse networkResponse = error.networkResponse;
            // Starts as SERVER_ERROR_1 with the raw response attached. This remains the result if
            // the response is null, the body cannot be parsed, or no tpcode prefix matches.
            exception = new LoginException(LoginException.ERROR_CODE.SERVER_ERROR_1, networkResponse);
            if (networkResponse != null) {
                try {
                    String body = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
                    // optString yields "" when tpcode is absent, and "" matches neither prefix
                    // below.
                    String tpcode = new JSONObject(body).optString("tpcode");
                    // Example: a tpcode of "4601" gives PASSWORD_ERROR, and "4205" gives
                    // USER_NOT_EXIST. These replacements are built without the response, so
                    // getNetworkResponse returns null for them.
                    if (tpcode.startsWith(LoginException.ERROR_CODE.PASSWORD_ERROR.toString())) {
                        exception = new LoginException(LoginException.ERROR_CODE.PASSWORD_ERROR);
                    } else if (tpcode.startsWith(LoginException.ERROR_CODE.USER_NOT_EXIST.toString())) {
                        exception = new LoginException(LoginException.ERROR_CODE.USER_NOT_EXIST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            exception = new LoginException(LoginException.ERROR_CODE.UNKNOWN, error.getMessage());
        }
        return exception;
    }
}
