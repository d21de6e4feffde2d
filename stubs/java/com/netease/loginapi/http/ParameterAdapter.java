// Stand-in for the NetEase URS SDK: turns request objects into parameters.
package com.netease.loginapi.http;

public class ParameterAdapter {
}
