// Stand-in for the URS sign-in SDK: the HTTP exchange made from a URSHttp builder (sync or async).
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.HttpComms;
import com.netease.urs.android.http.HttpConfig;

public class HttpCommsImpl implements HttpComms {

    private final Object builder;
    private HttpConfig config;

    public HttpCommsImpl(Object builder) {
        this.builder = builder;
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        this.config = config;
    }
}
