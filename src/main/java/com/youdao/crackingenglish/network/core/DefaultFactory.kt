/*
 * Creates API services. A class marked with a target annotation gets a shared target service,
 * reused from the store or built by the parent Retrofit factory, passed to its constructor.
 * Unmarked classes go straight to the parent factory.
 */
package com.youdao.crackingenglish.network.core

import com.youdao.crackingenglish.common.constant.Consts

import java.lang.reflect.InvocationTargetException

open class DefaultFactory(store: ApiServiceStore)
    : ApiServiceProvider.NewInstanceFactory() {

    val apiServiceStore: ApiServiceStore = store

    override fun <T : Any?> create(modelClass: Class<T>): T {
        val target = modelClass.getAnnotation(TargetApiService::class.java)
        if (target != null) {
            val byClass = target.targetApiService.java
            var key = ApiServiceProvider.DEFAULT_KEY + ":" + byClass.canonicalName
            if (Consts.developMode) {
                // In develop mode the key gets a suffix, so targets created in that mode are
                // cached apart from those under the plain key.
                key += "_TEST"
            }
            var useApiService = apiServiceStore.get(key)
            if (useApiService == null) {
                useApiService = super.create(byClass)
                apiServiceStore.put(key, useApiService)
            }
            try {
                // Needs a public constructor whose single parameter type is exactly the target
                // class; otherwise the reflection error is rethrown as a RuntimeException.
                return modelClass.getConstructor(byClass)
                        .newInstance(useApiService)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
        return super.create(modelClass)
    }

}
