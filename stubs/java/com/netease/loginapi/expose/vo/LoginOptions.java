// Stand-in for the URS sign-in SDK: options of a password login.
package com.netease.loginapi.expose.vo;

public class LoginOptions {

    public enum AccountType {
        MOBILE
    }

    private final AccountType accountType;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }

    public AccountType getAccountType() {
        return accountType;
    }
}
