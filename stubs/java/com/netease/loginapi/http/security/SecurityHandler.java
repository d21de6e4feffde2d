// Stand-in for the URS sign-in SDK: signs and checks requests.
package com.netease.loginapi.http.security;

public class SecurityHandler {
}
