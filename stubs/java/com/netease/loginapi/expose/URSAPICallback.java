// Stand-in for the URS sign-in SDK: the answer to a call, on the main thread.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object extra);

    /**
     * @param resultCode      HTTP status of the answer, or -1 when the server could not be reached
     * @param resultErrorCode the "code" of the answer, or -1 when there was none
     * @param result          the answer's message (never null), or a SmsUnlockCode for 411
     */
    void onError(URSAPI api, int resultCode, int resultErrorCode, Object result, Object extra);
}
