/*
 * Supplies the payment library with its WeChat app id, its product name and its network access.
 * Every request runs synchronously through the shared OkHttp client. Both getDataByNet overloads
 * and postDataByNet pass their work to handlePost. handlePost sends a form-encoded POST, except
 * for the two payment-query methods, which it sends to handleGet with the parameters built into
 * the URL.
 */
package com.youdao.crackingenglish.common.env

import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.util.UrlUtils
import com.youdao.crackingenglish.network.OkHttpInstance
import com.youdao.ydpaylib.PayAdapter

import java.io.IOException
import java.util.LinkedHashMap

import okhttp3.FormBody
import okhttp3.Request

/**
 *
 * Interface to Provide req adapter.
 *
 */
class CrackingPayAdapter : PayAdapter {

    override fun getWXAppID(): String {
        return Consts.WX_APP_ID
    }

    override fun getDataByNet(baseUrl: String): String? {
        return handlePost(baseUrl)
    }

    /**
     * Only a Map in the first vararg slot is used. Any other or extra arguments are ignored, and
     * the request then goes out with no form fields.
     */
    override fun getDataByNet(baseUrl: String, vararg args: Any): String? {
        var map: Map<String, String>? = null
        if (args.isNotEmpty() && args[0] is Map<*, *>) {
            map = args[0] as Map<String, String>
        }

        return handlePost(baseUrl, map)
    }

    override fun postDataByNet(baseUrl: String, postResultKey: String?, postResult: String?): String? {
        var args: MutableMap<String, String>? = null
        // The pair becomes a single form field only when both key and value are non-null;
        // otherwise an empty form is posted. The response body is read, but this method returns
        // null whatever the server answers.
        if (null != postResultKey && null != postResult) {
            args = LinkedHashMap<String, String>()
            args[postResultKey] = postResult
        }

        handlePost(baseUrl, args)
        return null
    }

    private fun handleGet(baseUrl: String, params: Map<String, String>? = null): String {
        val finalUrl = UrlUtils.getUrl(baseUrl, params)
        val request = Request.Builder().url(finalUrl).build()
        // execute() blocks the calling thread until the response arrives, so callers must not be
        // on the main thread; transport failures surface as IOException from here.
        val response = OkHttpInstance.get().newCall(request).execute()
        val responseBody = response.body() ?: throw IOException("the body of response is null")
        return responseBody.string()
    }

    private fun handlePost(baseUrl: String, params: Map<String, String>? = null): String {
        // Because DEBUG_MODE is the constant false, a URL such as base?method=queryAliPay is
        // fetched by GET, with params merged into the URL by UrlUtils.getUrl.
        if (!DEBUG_MODE && (baseUrl.contains("method=queryWeChatPay")
                || baseUrl.contains("method=queryAliPay"))) {
            return handleGet(baseUrl, params)
        }

        val request = Request.Builder().url(baseUrl)
        val builder = FormBody.Builder()
        if (null != params) {
            for ((key, value) in params) {
                builder.add(key, value)
            }
        }

        request.post(builder.build())
        val response = OkHttpInstance.get().newCall(request.build()).execute()
        // A null body is turned into an IOException, so callers see the same exception type as for
        // a network failure.
        val responseBody = response.body() ?: throw IOException("the body of response is null")
        return responseBody.string()
    }

    override fun getProduct(): String {
        return "speak"
    }

    companion object {
        private const val DEBUG_MODE = false
    }
}
