// Stand-in for the NetEase URS SDK: an HTTP exchange run in the background.
package com.netease.loginapi.http;

public interface AsyncHttpComms {

    interface AsyncCommsCallback {
    }
}
