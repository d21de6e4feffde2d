/*
 * Builds OkHttp clients that share one setup of timeouts, interceptors and a cookie jar. It also
 * keeps two lazily built shared clients, a plain one and one that signs requests. The create
 * functions return a new client on each call, while get and getWithSign return the same cached
 * instance each time.
 */
package com.youdao.crackingenglish.network

import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.env.DictCookieManager
import com.youdao.crackingenglish.network.interceptor.CommonParamsInterceptor
import com.youdao.crackingenglish.network.interceptor.DNSFailInterceptor2
import com.youdao.crackingenglish.network.interceptor.SignParamsInterceptor
import com.youdao.crackingenglish.network.interceptor.UserAgentInterceptor2

import java.util.concurrent.TimeUnit

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

object OkHttpInstance {

    private fun getCommonBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(UserAgentInterceptor2(Consts.APP_UA))
                .addNetworkInterceptor(CommonParamsInterceptor())
                .addInterceptor(DNSFailInterceptor2())
                .cookieJar(JavaNetCookieJar(DictCookieManager.getInstance()))
    }

    /**
     * Kotlin lazy is synchronized by default, so each client is built once on first access.
     */
    private object OkHttpHolder {
        internal val okHttpClient: OkHttpClient by lazy {
            create()
        }
        internal val okHttpClientWithSign: OkHttpClient by lazy {
            createWithSign()
        }
    }

    fun get(): OkHttpClient {
        return OkHttpHolder.okHttpClient
    }

    fun getWithSign(): OkHttpClient {
        return OkHttpHolder.okHttpClientWithSign
    }

    fun create(): OkHttpClient {
        return getCommonBuilder().build()
    }

    fun createWithSign(): OkHttpClient {
        // Network interceptors run in the order they are added, so signing happens after the user
        // agent and common params are applied.
        return getCommonBuilder().addNetworkInterceptor(SignParamsInterceptor()).build()
    }
}
