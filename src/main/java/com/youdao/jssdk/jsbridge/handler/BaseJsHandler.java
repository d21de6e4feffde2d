package com.youdao.jssdk.jsbridge.handler;

import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.jsbridge.entity.Message;

/**
 * Handles one page call. YDKManager sets mYdkManager before calling handle, which runs on the
 * main thread.
 */
public abstract class BaseJsHandler {
    public YDKManager mYdkManager;

    public abstract void handle(Message message);
}
