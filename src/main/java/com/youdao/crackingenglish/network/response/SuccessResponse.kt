/*
 * Success comes from the success flag; isOk ignores errorCode here.
 */
package com.youdao.crackingenglish.network.response

class SuccessResponse : BaseResponse() {
    var success: Boolean = false

    override fun isOk(): Boolean {
        return success
    }
}
