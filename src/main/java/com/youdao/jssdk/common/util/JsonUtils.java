/*
 * Builds new Gson objects holding a fixed status pair: code 1000 with errMsg "ok", or code 1002
 * with errMsg "error".
 */
package com.youdao.jssdk.common.util;

import com.google.gson.JsonObject;

public class JsonUtils {
    /**
     * BaseInfo also starts its code at this value, so models and these objects report success the
     * same way.
     */
    public static final int CODE_OK = 1000;
    public static final int CODE_ERROR = 1002;

    /**
     * {"code":1000,"errMsg":"ok"}
     */
    public static JsonObject makeOkJsonObject() {
        // A new object is made on each call, so a caller can add fields without touching other
        // answers.
        JsonObject object = new JsonObject();
        object.addProperty("code", CODE_OK);
        object.addProperty("errMsg", "ok");
        return object;
    }

    /**
     * {"code":1002,"errMsg":"error"}
     */
    public static JsonObject makeErrorJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("code", CODE_ERROR);
        object.addProperty("errMsg", "error");
        return object;
    }
}
