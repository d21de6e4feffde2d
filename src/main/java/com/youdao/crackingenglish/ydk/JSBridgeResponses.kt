package com.youdao.crackingenglish.ydk

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.youdao.jssdk.YDKManager
import com.youdao.jssdk.common.util.JsonUtils
import com.youdao.jssdk.jsbridge.entity.Message

/**
 * Answers a page call with success: `{"code":1000,"errMsg":"ok"[,"data":data]}`. A String goes as
 * text, a JSON element as it is, anything else through the manager's Gson.
 */
fun YDKManager.responseJSBridgeResult(message: Message, data: Any? = null) {
    val result = JsonUtils.makeOkJsonObject()
    when (data) {
        null -> Unit
        is String -> result.addProperty("data", data)
        is JsonElement -> result.add("data", data)
        else -> result.add("data", gson().toJsonTree(data))
    }
    response(message, result)
}

/**
 * Answers a page call with a failure: `{"code":code,"errMsg":msg}`.
 */
fun YDKManager.responseJSBridgeError(message: Message, code: Int = -1, msg: String? = null) {
    val result = JsonObject()
    result.addProperty("code", code)
    result.addProperty("errMsg", msg ?: "")
    response(message, result)
}
