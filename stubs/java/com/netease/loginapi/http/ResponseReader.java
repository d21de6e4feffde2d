// Stand-in for the URS sign-in SDK: reads a response into a result object.
package com.netease.loginapi.http;

public interface ResponseReader {
}
