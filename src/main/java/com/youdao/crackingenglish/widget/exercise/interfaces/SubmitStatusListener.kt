/*
 * Callback told whether submitting is currently enabled.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

interface SubmitStatusListener {
    fun onSubmitable(enable: Boolean)
}
