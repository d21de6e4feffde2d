// Stand-in for the maker's request layer over its Volley fork: what one request sends.
package com.youdao.ydinternet;

import java.util.Map;

public abstract class BaseRequest {

    public abstract String getURL();

    public Map<String, String> getHeaders() {
        return null;
    }

    /** Form fields; sent only with POST. */
    public Map<String, String> getParams() {
        return null;
    }

    /** 0 = GET, 1 = POST. */
    public int getMethod() {
        return 0;
    }
}
