// Stand-in for the URS sign-in SDK: runs an HTTP exchange in the background.
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;

public class AsyncHttpCommsImpl implements AsyncHttpComms {

    private final HttpComms comms;
    private final Object builder;

    public AsyncHttpCommsImpl(HttpComms comms, Object builder) {
        this.comms = comms;
        this.builder = builder;
    }
}
