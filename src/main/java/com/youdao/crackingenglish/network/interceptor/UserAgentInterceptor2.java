package com.youdao.crackingenglish.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends every request with the given User-Agent, replacing the one OkHttp would set.
 */
public class UserAgentInterceptor2 implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor2(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
