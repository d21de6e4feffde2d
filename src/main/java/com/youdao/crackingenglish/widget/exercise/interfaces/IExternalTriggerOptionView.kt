/*
 * Self-check option view submitted by an outside caller, which it tells when submitting is
 * possible.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

interface IExternalTriggerOptionView : ISelfCheckOptionView {
    fun setSubmitStatusListener(listener: SubmitStatusListener)
    fun submit()
}
