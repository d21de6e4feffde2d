// Stand-in for the URS sign-in SDK: turns request objects into parameters.
package com.netease.loginapi.http;

public class ParameterAdapter {
}
