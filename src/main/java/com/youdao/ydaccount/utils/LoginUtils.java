package com.youdao.ydaccount.utils;

import com.youdao.crackingenglish.common.util.Utils;

/**
 * Same rules as the login screen checks, so a number or code it lets through is not dropped here.
 */
public class LoginUtils {
    public static boolean isPhoneNumString(String phoneNum) {
        return Utils.isPhoneNumString(phoneNum);
    }

    public static boolean isValidateCodeValidate(String validateCode) {
        return Utils.isVerificationCode(validateCode);
    }
}
