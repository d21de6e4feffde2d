// Stand-in for the URS sign-in SDK: marks a result type that reads its own response.
package com.netease.loginapi.library;

public interface CustomReadResult {
}
