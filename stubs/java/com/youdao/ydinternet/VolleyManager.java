// Stand-in for the maker's request layer over its Volley fork: runs requests with OkHttp, answers on the main thread.
package com.youdao.ydinternet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youdao.ydvolley.NetworkError;
import com.youdao.ydvolley.NetworkResponse;
import com.youdao.ydvolley.ServerError;
import com.youdao.ydvolley.TimeoutError;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VolleyManager {

    public interface Listener<T> {
        void onSuccess(T value);

        void onError(VolleyError error);
    }

    private interface Parser<T> {
        T parse(byte[] data, Map<String, String> headers, Header[] allHeaders) throws IOException;
    }

    private static VolleyManager sInstance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static boolean isInit() {
        return sInstance != null;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyManager();
        }
    }

    public static synchronized VolleyManager getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyManager();
        }
        return sInstance;
    }

    public void doStringRequest(BaseRequest request, Listener<String> listener) {
        enqueue(request, listener, new Parser<String>() {
            @Override
            public String parse(byte[] data, Map<String, String> headers, Header[] allHeaders) throws IOException {
                return new String(data, HttpHeaderParser.parseCharset(headers, "UTF-8"));
            }
        });
    }

    public void doNetworkResponseRequest(BaseRequest request, Listener<YDNetworkResponse> listener) {
        enqueue(request, listener, new Parser<YDNetworkResponse>() {
            @Override
            public YDNetworkResponse parse(byte[] data, Map<String, String> headers, Header[] allHeaders) {
                return new YDNetworkResponse(data, headers, allHeaders);
            }
        });
    }

    /** Cancelled requests call back nobody. */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private <T> void enqueue(BaseRequest request, final Listener<T> listener, final Parser<T> parser) {
        Request.Builder builder = new Request.Builder().url(request.getURL());
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (request.getMethod() == 1) {
            FormBody.Builder form = new FormBody.Builder();
            Map<String, String> params = request.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            builder.post(form.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, listener, e instanceof SocketTimeoutException ? new TimeoutError(e) : new NetworkError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] data;
                Map<String, String> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                Header[] allHeaders = new Header[response.headers().size()];
                for (int i = 0; i < allHeaders.length; i++) {
                    String name = response.headers().name(i);
                    String value = response.headers().value(i);
                    headerMap.put(name, value);
                    allHeaders[i] = new BasicHeader(name, value);
                }
                try {
                    data = response.body().bytes();
                } catch (IOException e) {
                    deliverError(call, listener, e instanceof SocketTimeoutException ? new TimeoutError(e) : new NetworkError(e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverError(call, listener, new ServerError(new NetworkResponse(data, headerMap)));
                    return;
                }
                final T value;
                try {
                    value = parser.parse(data, headerMap, allHeaders);
                } catch (IOException e) {
                    deliverError(call, listener, new VolleyError(e));
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            listener.onSuccess(value);
                        }
                    }
                });
            }
        });
    }

    private void deliverError(final Call call, final Listener<?> listener, final VolleyError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    listener.onError(error);
                }
            }
        });
    }
}
