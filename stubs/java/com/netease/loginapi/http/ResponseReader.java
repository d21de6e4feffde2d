// Stand-in for the NetEase URS SDK: reads a response into a result object.
package com.netease.loginapi.http;

public interface ResponseReader {
}
