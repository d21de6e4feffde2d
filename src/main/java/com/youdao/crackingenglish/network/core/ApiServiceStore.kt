/*
 * Maps string keys to API service objects; a put on an existing key replaces its value.
 */
package com.youdao.crackingenglish.network.core

import java.util.HashMap

class ApiServiceStore {

    private val mMap: HashMap<String, Any>

    init {
        mMap = HashMap()
    }

    fun put(key: String, o: Any) {
        mMap.put(key, o)
    }

    fun get(key: String): Any? {
        return mMap[key]
    }
}
