// Stand-in for the URS sign-in SDK: the base of result objects.
package com.netease.loginapi.library;

public class BaseResult {
}
