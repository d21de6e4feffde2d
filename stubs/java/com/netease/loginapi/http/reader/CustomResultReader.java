// Stand-in for the URS sign-in SDK: lets a result type read its own response.
package com.netease.loginapi.http.reader;

import com.netease.loginapi.http.ResponseReader;

public class CustomResultReader implements ResponseReader {
}
