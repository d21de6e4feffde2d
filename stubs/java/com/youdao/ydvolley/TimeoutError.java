// Stand-in for the maker's Volley fork: a request that timed out.
package com.youdao.ydvolley;

public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
