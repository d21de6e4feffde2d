// Stand-in for the NetEase URS SDK: work done before a request is sent.
package com.netease.loginapi.http;

public interface Pretask {
}
