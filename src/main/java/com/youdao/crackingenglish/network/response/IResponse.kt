/*
 * Contract letting callers check any response type for success uniformly.
 */
package com.youdao.crackingenglish.network.response

interface IResponse {
    fun isOk(): Boolean
}
