// Stand-in for the URS sign-in SDK: makes the URL of a request.
package com.netease.loginapi.http;

public interface URLBuilder {
}
