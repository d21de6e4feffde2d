/*
 * Handles the server reply to a clear-all-user-data request: a reply that is not OK is thrown as
 * BadResponseException, and otherwise a success message is toasted.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.network.response.BaseResponse

import io.reactivex.functions.Consumer

object ClearAllUserDataConsumer : Consumer<BaseResponse> {

    override fun accept(response: BaseResponse) {
        if (!response.isOk()) {
            throw BadResponseException(response)
        }

        "清除用户数据成功！".toast()
    }

}
