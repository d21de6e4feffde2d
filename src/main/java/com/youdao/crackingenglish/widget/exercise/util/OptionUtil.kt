/*
 * Shuffles option lists and tracks where the correct answer ends up.
 */
package com.youdao.crackingenglish.widget.exercise.util

import java.util.ArrayList
import java.util.Collections

object OptionUtil {
    /**
     * Shuffles the list in place and returns the answer's new index. An out-of-range answerIndex
     * comes back unchanged, and a duplicated answer value yields its first position.
     */
    fun shuffle(list: List<*>, answerIndex: Int): Int {
        val save = list.getOrNull(answerIndex)
        Collections.shuffle(list)
        save?.let { return list.indexOf(it) }
        return answerIndex
    }

    private fun <T> shuffle(answers: List<T>, options: List<T>): List<T> {
        val shuffledOptions = ArrayList<T>(answers.size + options.size)
        shuffledOptions.addAll(answers)
        shuffledOptions.addAll(options)
        shuffledOptions.shuffle()
        return shuffledOptions
    }
}
