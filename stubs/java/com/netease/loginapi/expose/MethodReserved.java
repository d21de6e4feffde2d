// Stand-in for the NetEase URS SDK: marks its own types whose methods are kept.
package com.netease.loginapi.expose;

public interface MethodReserved {
}
