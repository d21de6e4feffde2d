// Stand-in for the maker's Volley fork: a request that could not reach the server.
package com.youdao.ydvolley;

public class NetworkError extends VolleyError {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
