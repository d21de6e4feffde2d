/*
 * Lets Retrofit serve methods returning LiveData<T>, handing T to LiveDataCallAdapter as the type
 * to deserialize.
 */
package com.youdao.crackingenglish.network.core

import android.arch.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory.
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }

        if (returnType !is ParameterizedType) {
            return null
        }

        // For a wildcard such as LiveData<out Foo>, the bound Foo is used.
        val type = getParameterUpperBound(0, returnType)
        return LiveDataCallAdapter<Any>(type)
    }
}
