// Stand-in for the NetEase URS SDK: marks a result type that reads its own response.
package com.netease.loginapi.library;

public interface CustomReadResult {
}
