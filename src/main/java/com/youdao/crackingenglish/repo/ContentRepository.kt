/*
 * Holds one shared repository per process, created lazily from the application context.
 */
package com.youdao.crackingenglish.repo

import android.content.Context

class ContentRepository private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: ContentRepository? = null

        fun getInstance(context: Context): ContentRepository {
            if (instance == null) {
                // The null check repeats inside the lock so a thread that waited here does not
                // build a second instance.
                synchronized(this) {
                    if (instance == null) {
                        instance = ContentRepository(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }


}
