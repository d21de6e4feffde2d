/*
 * DefaultFactory whose client comes from createWithSign when newOkClient is set, else from
 * getWithSign.
 */
package com.youdao.crackingenglish.network.core

import com.youdao.crackingenglish.network.OkHttpInstance
import okhttp3.OkHttpClient

class SignFactory(store: ApiServiceStore) : DefaultFactory(store) {
    override fun getOkHttpClient(newOkClient: Boolean): OkHttpClient {
        return if (newOkClient) OkHttpInstance.createWithSign() else OkHttpInstance.getWithSign()
    }
}
