/*
 * Option view contract that takes page data and follows pause and resume callbacks.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

import com.youdao.crackingenglish.model.lesson.ExercisePage

interface IOptionView {
    fun setData(page: ExercisePage)
    fun onPause()
    fun onResume()
}
