// Stand-in for the URS sign-in SDK: which call a callback answers.
package com.netease.loginapi.expose;

public enum URSAPI {
    INIT_MOB_APP(1),
    AQUIRE_SMS_CODE(2),
    VERTIFY_SMS_CODE(3),
    URS_LOGIN(4);

    public final int code;

    URSAPI(int code) {
        this.code = code;
    }
}
