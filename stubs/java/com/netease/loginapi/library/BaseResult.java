// Stand-in for the NetEase URS SDK: the base of result objects.
package com.netease.loginapi.library;

public class BaseResult {
}
