// Stand-in for the URS sign-in SDK: an HTTP exchange run in the background.
package com.netease.loginapi.http;

public interface AsyncHttpComms {

    interface AsyncCommsCallback {
    }
}
