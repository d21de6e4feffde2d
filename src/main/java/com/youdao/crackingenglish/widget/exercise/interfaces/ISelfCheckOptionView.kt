/*
 * Option view that takes page data plus an evaluation-mode flag and sends answer results to a
 * ResultFeedback.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

import com.youdao.crackingenglish.model.lesson.ExercisePage

interface ISelfCheckOptionView {
    fun setData(page: ExercisePage, isEvaluationMode: Boolean)
    fun setResultFeedback(feedback: ResultFeedback)
    fun onResume()
    fun onStop()
}
