/*
 * Room type converters that serialize maps and sets to JSON text through the shared Gson instance
 * and parse that text back into concrete HashMap and HashSet types.
 */
package com.youdao.crackingenglish.db.converter

import android.arch.persistence.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.common.gson.GsonInstance

/**
 * General Collection converter.
 */
class CollectionConverter {

    /**
     * This one writer accepts any map. On load, Room picks the reader whose return type matches
     * the field's declared type.
     */
    @TypeConverter
    fun fromMap(item: Map<*, *>): String {
        return GsonInstance.get().toJson(item)
    }

    @TypeConverter
    fun toStringIntHashMap(string: String): HashMap<String, Int> {
        // The anonymous TypeToken subclass keeps the generic arguments at runtime. Gson needs them
        // to build String keys and Int values instead of its default map and number types.
        val type = object : TypeToken<HashMap<String, Int>>() {
        }.type
        return GsonInstance.get().fromJson<HashMap<String, Int>>(string, type)
    }

    @TypeConverter
    fun toStringStringHashMap(string: String): HashMap<String, String> {
        val type = object : TypeToken<HashMap<String, String>>() {
        }.type
        return GsonInstance.get().fromJson<HashMap<String, String>>(string, type)
    }

    @TypeConverter
    fun fromSet(item: Set<*>): String {
        return GsonInstance.get().toJson(item)
    }

    /**
     * Duplicate entries in the JSON array collapse into one element in the resulting set.
     */
    @TypeConverter
    fun toStringHashSet(string: String): HashSet<String> {
        val type = object : TypeToken<HashSet<String>>() {
        }.type
        return GsonInstance.get().fromJson<HashSet<String>>(string, type)
    }
}
