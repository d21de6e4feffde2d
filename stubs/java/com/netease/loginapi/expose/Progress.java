// Stand-in for the NetEase URS SDK: a progress display for a call.
package com.netease.loginapi.expose;

public interface Progress {
}
