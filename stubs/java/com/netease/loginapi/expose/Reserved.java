// Stand-in for the URS sign-in SDK: marks its own types.
package com.netease.loginapi.expose;

public interface Reserved {
}
