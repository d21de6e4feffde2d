// Stand-in for the URS sign-in SDK: marks its own types whose methods are kept.
package com.netease.loginapi.expose;

public interface MethodReserved {
}
