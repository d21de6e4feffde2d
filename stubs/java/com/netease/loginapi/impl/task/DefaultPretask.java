// Stand-in for the URS sign-in SDK: the work done before every background request.
package com.netease.loginapi.impl.task;

import com.netease.loginapi.http.Pretask;

public class DefaultPretask implements Pretask {
}
