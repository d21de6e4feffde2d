// Stand-in for the NetEase URS SDK: signs and checks requests.
package com.netease.loginapi.http.security;

public class SecurityHandler {
}
