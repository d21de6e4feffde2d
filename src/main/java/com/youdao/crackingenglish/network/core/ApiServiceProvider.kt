package com.youdao.crackingenglish.network.core

import android.support.annotation.MainThread
import android.text.TextUtils

import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.network.OkHttpInstance

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceProvider constructor(private val mApiServiceStore: ApiServiceStore,
                                     private val mFactory: ApiServiceProvider.Factory) {

    /**
     * Implementations of [Factory] interface are responsible to instantiate ApiService classes.
     *
     * The `of` methods of the [ApiServiceProviders] class use this
     * interface to instantiate ApiServices.
     */
    interface Factory {
        /**
         * Creates a new instance of the given `Class`.
         *
         * @param modelClass a `Class` whose instance is requested
         * @param <T>        The type parameter for the ApiService.
         * @return a newly created ApiService
         */
        fun <T> create(modelClass: Class<T>): T
    }

    /**
     * Implementation of [Factory] that instantiates different ApiService
     */
    open class NewInstanceFactory : ApiServiceProvider.Factory {
        override fun <T : Any?> create(modelClass: Class<T>): T {
            // The class must carry Options, because the annotation is read without a null check.
            val options = modelClass.getAnnotation(Options::class.java)
            var baseUrl = options.baseUrl
            val testUrl = options.testUrl
            val newOkClient = options.newOkClient
            val builder = Retrofit.Builder()
            builder.client(getOkHttpClient(newOkClient))
            // testUrl only takes effect when it is non-empty and Consts.urlDebug is set.
            if (!TextUtils.isEmpty(testUrl) && Consts.urlDebug) {
                baseUrl = testUrl
            }

            if (Consts.FAKE) {
                // Use "&" if the base URL already has a query string, otherwise start one with
                // "?".
                if (baseUrl.contains("?")) {
                    baseUrl += "&ignoreAuthority=true"
                } else {
                    baseUrl += "?ignoreAuthority=true"
                }
            }
            builder.baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GsonInstance.get()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())

            return builder.build().create(modelClass)
        }

        protected open fun getOkHttpClient(newOkClient: Boolean): OkHttpClient {
            // A true newOkClient gives this service a client of its own. A false one reuses the
            // shared unsigned client.
            return if (newOkClient) OkHttpInstance.create() else OkHttpInstance.get()
        }
    }


    /**
     * Local and anonymous classes have no canonical name, so they cannot form a key. The key is
     * DEFAULT_KEY + ":" + canonical name, for example "…DefaultKey:com.x.FooApi".
     */
    operator fun <T> get(modelClass: Class<T>): T {
        val canonicalName = modelClass.canonicalName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be Api")
        return get(DEFAULT_KEY + ":" + canonicalName, modelClass)
    }

    /**
     * Returns the ApiService stored under the given key; if none of the given class is stored,
     * a new one is created with the factory and stored under that key.
     *
     * @param key        The key used to store and retrieve the ApiService.
     * @param modelClass The class of the ApiService.
     * @param <T>        The type parameter for the ApiService.
     * @return The ApiService associated with the given key.
     */
    @MainThread
    operator fun <T> get(key: String, modelClass: Class<T>): T {
        // A missing entry is null, and isInstance(null) is false, so the factory builds a new
        // service. An entry of another type under the same key is also replaced.
        val api = mApiServiceStore.get(key)
        if (modelClass.isInstance(api)) {
            return api as T
        } else {
            val newApi = mFactory.create(modelClass)
            // A factory returning null fails here, before anything is stored.
            mApiServiceStore.put(key, newApi!!)
            return newApi
        }
    }

    companion object {

        @JvmField
        var DEFAULT_KEY = "com.youdao.dict.ApiServiceProvider.DefaultKey"
    }

}
