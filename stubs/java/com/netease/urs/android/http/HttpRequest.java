// Stand-in for the URS sign-in SDK's HTTP library: a request and its URL.
package com.netease.urs.android.http;

import java.net.URL;

public class HttpRequest {

    private URL url;

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }
}
