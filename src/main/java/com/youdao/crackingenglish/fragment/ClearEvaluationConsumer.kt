/*
 * Handles the reply to a request that clears evaluation data: a reply that is not OK is thrown as
 * BadResponseException, and otherwise a success message is toasted.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.network.response.SuccessResponse

import io.reactivex.functions.Consumer

object ClearEvaluationConsumer : Consumer<SuccessResponse> {

    override fun accept(response: SuccessResponse) {
        if (!response.isOk()) {
            throw BadResponseException(response)
        }

        "清除评测数据成功！".toast()
    }

}
