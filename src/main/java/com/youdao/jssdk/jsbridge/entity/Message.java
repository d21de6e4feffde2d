package com.youdao.jssdk.jsbridge.entity;

import com.google.gson.JsonObject;

/**
 * One bridge message as JSON. A call carries handlerName, data and, when it wants an answer,
 * callbackId. An answer carries responseId (the callbackId it answers) and responseData.
 */
public class Message {
    public String handlerName;
    public String callbackId;
    public JsonObject data;
    public String responseId;
    public JsonObject responseData;
}
