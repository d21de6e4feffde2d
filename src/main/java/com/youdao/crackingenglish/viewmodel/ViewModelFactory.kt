/*
 * Builds ViewModel instances for ViewModelProvider from a dependency-injected map of ViewModel
 * classes to Providers. create tries an exact key match first, then falls back to a compatible
 * key, and reports an unknown class or a failing provider as an exception.
 */
package com.youdao.crackingenglish.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class ViewModelFactory @Inject constructor(private val creators: //we will provide the needed ViewModel with 'Provider' which comes from DI
                                           Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<out ViewModel>? = creators[modelClass]
        if (creator == null) {
            // Fallback takes the first entry, in the map's iteration order, whose key is
            // modelClass itself or a subclass of it.
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        try {
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }
}
