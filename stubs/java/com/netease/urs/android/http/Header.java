// Stand-in for the URS sign-in SDK's HTTP library: a request header.
package com.netease.urs.android.http;

public interface Header {
}
