// Stand-in for the NetEase URS SDK: makes the URL of a request.
package com.netease.loginapi.http;

public interface URLBuilder {
}
