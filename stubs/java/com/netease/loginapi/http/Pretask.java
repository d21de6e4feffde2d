// Stand-in for the URS sign-in SDK: work done before a request is sent.
package com.netease.loginapi.http;

public interface Pretask {
}
