// Stand-in for the NetEase URS SDK: marks its own types.
package com.netease.loginapi.expose;

public interface Reserved {
}
