/*
 * One page of an exercise: its type, score, order and free-form detail JSON. Depending on context,
 * the page id arrives in one of three fields.
 */
package com.youdao.crackingenglish.model.lesson

import com.google.gson.JsonObject
import java.io.Serializable

/**
 * 练习页面信息
 */
class ExercisePage:Serializable {

    // 测评时pageId=evaluationPageId
    var pageId: String? = null
        get() {
            // The order is the page's own id, then evaluationPageId, then warmupPageId. For
            // example, pageId "" with evaluationPageId "e1" returns "e1", and if all three are
            // empty the warmup value is returned, even when it is null.
            return  if (!field.isNullOrEmpty()) {
                field
            } else if (!evaluationPageId.isNullOrEmpty()) {
                evaluationPageId
            } else {
                warmupPageId
            }
        }
    // 测评相关
    private var evaluationPageId: String? = null
    // 热身相关
    private var warmupPageId: String? = null

    var pageTypeId: Int = 0
    var score: Int = 0
    var bytes: Int = 0
    var detail: JsonObject? = null
    var sequence: Int = 0
}
