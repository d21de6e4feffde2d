// Stand-in for the URS sign-in SDK's HTTP library: settings shared by requests.
package com.netease.urs.android.http;

import com.netease.loginapi.http.security.SecurityHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConfig {

    private String charset;
    private final Map<String, String> defaultHeaders = new LinkedHashMap<>();
    private int connectTimeout;
    private int readTimeout;
    private SecurityHandler securityHandler;

    public HttpConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public HttpConfig addDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
        return this;
    }

    public HttpConfig setConnectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    public HttpConfig setReadTimeout(int millis) {
        this.readTimeout = millis;
        return this;
    }

    public HttpConfig setSecurityHandler(SecurityHandler securityHandler) {
        this.securityHandler = securityHandler;
        return this;
    }
}
