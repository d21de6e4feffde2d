/*
 * Connects GsonEnum types to Gson. When Gson asks for a type that implements GsonEnum, the factory
 * takes that type's first enum constant and wraps it in a GsonEnumTypeAdapter. Any other type gets
 * null, so Gson falls back to its own adapters.
 */
package com.youdao.crackingenglish.common.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import timber.log.Timber

class GsonEnumAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson?, type: TypeToken<T>?): TypeAdapter<T>? {
        val raw = type?.rawType
        if (raw != null && GsonEnum::class.java.isAssignableFrom(raw)) {
            try {
                // Any reflection failure here, including an enum with no constants, is logged. The
                // method then falls through to null.
                val creator = GsonEnumCreator.getFirstGsonEnum(raw as Class<GsonEnum<*>>)
                return GsonEnumTypeAdapter(creator) as TypeAdapter<T>
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return null
    }
}
