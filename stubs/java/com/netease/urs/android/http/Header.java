// Stand-in for the NetEase URS SDK's HTTP library: a request header.
package com.netease.urs.android.http;

public interface Header {
}
