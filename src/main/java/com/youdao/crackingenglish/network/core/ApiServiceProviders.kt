package com.youdao.crackingenglish.network.core

import android.support.annotation.MainThread

object ApiServiceProviders {

    /**
     * Both stores are created on first use and then live for the whole process.
     */
    private val sApiServiceStore: ApiServiceStore by lazy { ApiServiceStore() }
    private val sDefaultFactory: DefaultFactory by lazy { DefaultFactory(sApiServiceStore) }

    private val sSignApiServiceStore: ApiServiceStore by lazy { ApiServiceStore() }
    private val sSignFactory: DefaultFactory by lazy { SignFactory(sApiServiceStore) }

    /**
     * Creates a `ApiServiceProvider` backed by the shared ApiService store.
     * More detailed explanation is in [ApiServiceProvider].
     *
     * This method will use the [DefaultFactory] to create
     * the default Api networker
     *
     * @return a `ApiServiceProvider` backed by the shared ApiService store.
     */
    @MainThread
    fun of(): ApiServiceProvider {
        // Each call returns a new provider, but the cached services live in the shared store.
        // Providers from of() and of(factory) therefore see each other's entries.
        return ApiServiceProvider(sApiServiceStore, sDefaultFactory)
    }

    /**
     * Creates a `ApiServiceProvider` backed by the shared ApiService store.
     * More detailed explanation is in [ApiServiceProvider].
     *
     * @param factory a `Factory` to instantiate new ApiServices
     * @return a `ApiServiceProvider` backed by the shared ApiService store.
     */
    @MainThread
    fun of(factory: ApiServiceProvider.Factory): ApiServiceProvider {
        return ApiServiceProvider(sApiServiceStore, factory)
    }

    @MainThread
    fun ofSign(): ApiServiceProvider {
        // ofSign keeps its own store, so a signed and an unsigned service with the same key never
        // replace each other.
        return ApiServiceProvider(sSignApiServiceStore, sSignFactory)
    }

}
