/*
 * Integer result codes for recognising account errors: phone number already bound, verification
 * codes sent too often or too many times, invalid parameters, and failed SMS sending.
 */
package com.youdao.crackingenglish.common.constant;

public class CodeConsts {

    /**
     * 手机号已经被绑定
     */
    public static final int PHONE_NUMBER_BOUND = 4111;

    public static final int USER_PHONE_BOUND = 4110;

    /**
     * 发送验证码的频率过高
     */
    public static final int SEND_VERIFY_CODE_TOO_OFTEN = 4112;

    /**
     * 发送验证码的次数太多
     */
    public static final int SEND_VERIFY_CODE_TOO_MANY = 4113;

    /**
     * 错误的参数
     */
    public static final int ERROR_INVALID_PARAMETER = 3001;

    /**
     * 发送短信失败
     */
    public static final int SEND_SMS_FAILED = 5010;
}
