// Stand-in for the URS sign-in SDK: a progress display for a call.
package com.netease.loginapi.expose;

public interface Progress {
}
