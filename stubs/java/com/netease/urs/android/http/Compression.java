// Stand-in for the NetEase URS SDK's HTTP library: a body compression.
package com.netease.urs.android.http;

public class Compression {
}
