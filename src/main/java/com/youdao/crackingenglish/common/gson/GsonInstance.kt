/*
 * Holds one shared Gson, built lazily, with the GsonEnum adapter factory registered. get returns
 * that shared instance, while create builds a fresh one on every call.
 */
package com.youdao.crackingenglish.common.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonInstance {
    private val gson: Gson by lazy {
        create()
    }

    fun get(): Gson {
        return gson
    }

    fun create(): Gson {
        return GsonBuilder()
                .registerTypeAdapterFactory(GsonEnumAdapterFactory())
                .create()
    }
}
