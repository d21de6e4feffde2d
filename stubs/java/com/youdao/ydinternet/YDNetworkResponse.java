// Stand-in for the maker's request layer over its Volley fork: a response with every header kept.
package com.youdao.ydinternet;

import org.apache.http.Header;

import java.util.Map;

public class YDNetworkResponse {
    public final byte[] data;
    public final Map<String, String> headers;
    public final Header[] allHeaders;

    public YDNetworkResponse(byte[] data, Map<String, String> headers, Header[] allHeaders) {
        this.data = data;
        this.headers = headers;
        this.allHeaders = allHeaders;
    }
}
