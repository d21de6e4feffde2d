/*
 * Common API reply envelope where errorCode 0 means success; the companion rebuilds one from a
 * failed call's exception.
 */
package com.youdao.crackingenglish.network.response

import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.network.ErrorCode
import retrofit2.HttpException

open class BaseResponse : IResponse {

    companion object {
        /**
         * Parses an HttpException's error body with Gson, or returns a BadResponseException's
         * response when it is a BaseResponse. A parse failure or any other throwable yields null.
         */
        fun createFromHttpException(e: Throwable?): BaseResponse? {
            if (e is HttpException) {
                val body = e.response()?.errorBody()?.string()
                return try {
                    GsonInstance.get().fromJson(body, BaseResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else if (e is BadResponseException) {
                val response = e.response
                if (response is BaseResponse) {
                    return response
                }
            }
            return null
        }
    }

    var errorCode: Int = 0
    var errorMessage: String? = null

    override fun isOk(): Boolean {
        return errorCode == 0
    }

    // Error codes that require the user to log in again.
    fun needLogin(): Boolean = errorCode == ErrorCode.NOT_LOGIN || errorCode == ErrorCode.USER_NOT_FOUND

    /**
     * Serializing with the shared Gson instance makes logs show the fields as JSON.
     */
    override fun toString(): String {
        return GsonInstance.get().toJson(this)
    }
}
