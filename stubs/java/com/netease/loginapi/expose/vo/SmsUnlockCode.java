// Stand-in for the URS sign-in SDK: the text to send by SMS to unlock code requests (error 411).
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {

    private final String unlockCode;
    private final String number;

    public SmsUnlockCode(String unlockCode, String number) {
        this.unlockCode = unlockCode;
        this.number = number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return unlockCode + "@" + number;
    }
}
