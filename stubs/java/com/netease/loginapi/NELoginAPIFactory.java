// Stand-in for the URS sign-in SDK: the calls made without a callback.
package com.netease.loginapi;

public class NELoginAPIFactory {

    private static final NELoginAPI INSTANCE = new NELoginAPI(null);

    public static NELoginAPI getInstance() {
        return INSTANCE;
    }
}
