package com.youdao.crackingenglish.network.interceptor

import com.youdao.ysdk.util.MD5Utils
import java.net.URLDecoder
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

const val DEFAULT_SIGN_NAME = "sign"
const val DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY"

/**
 * Adds a query parameter holding the upper-case MD5 of all non-empty form and query
 * parameters, sorted case-insensitively and followed by the sign key.
 */
class SignParamsInterceptor(
        private val signName: String,
        signValue: String
) : Interceptor {

    private val signKey: String = signValue

    constructor() : this(DEFAULT_SIGN_NAME, DEFAULT_SIGN_KEY)

    override fun intercept(chain: Interceptor.Chain): Response {
        val origin = chain.request()
        val url = chain.request().url()
        // Each entry reads "name=decodedValue&". Parameters named signName or with empty values
        // are left out.
        val list = mutableListOf<String>()
        (chain.request().body() as? FormBody)?.let {
            (0 until it.size())
                    .map { i -> Pair(it.encodedName(i), it.encodedValue(i)) }
                    .filter { signName != it.first }
                    .filter { !it.second.isNullOrEmpty() }
                    .mapTo(list) { it.first + "=" + URLDecoder.decode(it.second, "UTF-8") + "&" }
        }
        // Query parameters join the same list, so form and URL parameters are signed together. Their
        // values come already decoded.
        url.let {
            (0 until it.querySize())
                    .map { i -> Pair(it.queryParameterName(i), it.queryParameterValue(i)) }
                    .filter { signName != it.first }
                    .filter { !it.second.isNullOrEmpty() }
                    .mapTo(list) { it.first + "=" + it.second + "&" }
        }
        // Whole entries are compared, so two equal names are ordered by their values.
        list.sortWith(String.CASE_INSENSITIVE_ORDER)
        val buff = StringBuilder()
        list.forEach { buff.append(it) }
        // For example, query b=2 and form a=1 give "a=1&b=2&key=<signKey>", which is then hashed.
        val md5ForString = MD5Utils.getMD5ForString(buff.append("key=$signKey").toString())
        val sign = md5ForString.toUpperCase()
        // The sign is added as a query parameter even when the parameters came from a form body.
        val newUrl = url.newBuilder()
                .addQueryParameter(signName, sign)
                .build()
        val request = origin.newBuilder().url(newUrl).build()
        return chain.proceed(request)
    }
}
