// Stand-in for the URS sign-in SDK: one HTTP exchange built by URSHttp.
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpConfig;

public interface HttpComms {
    void setHttpConfig(HttpConfig config);
}
