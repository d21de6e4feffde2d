// Stand-in for the URS sign-in SDK's HTTP library: a body compression.
package com.netease.urs.android.http;

public class Compression {
}
