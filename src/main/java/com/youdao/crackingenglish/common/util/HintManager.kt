/*
 * Remembers in memory which page type ids have already shown a hint. put returns true only the
 * first time an id is added since the last clearAll; a repeated id returns false.
 */
package com.youdao.crackingenglish.common.util

object HintManager {
    private val shownCache: MutableSet<Int> = hashSetOf()

    fun clearAll() {
        shownCache.clear()
    }

    fun put(pageTypeId: Int): Boolean {
        if (shownCache.contains(pageTypeId)) {
            return false
        }

        shownCache.add(pageTypeId)
        return true
    }
}
