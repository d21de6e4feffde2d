/*
 * Callback told whether an answer was right and whether a retry remains.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

interface ResultFeedback {
    fun onFeedback(isRight: Boolean, hasRetry: Boolean)
}
