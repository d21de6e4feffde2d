/*
 * Contract for an exercise page view that holds page data, follows lifecycle callbacks and reports
 * a finished page.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.model.lesson.ExercisePage

interface IExercisePageView {
    var onPageFinishedListener: OnPageFinishedListener

    var exerciseId: String

    /**
     * Computed on every read, so it follows any later change to exerciseId.
     */
    val isEvaluationMode: Boolean
        get() = exerciseId == Consts.EVALUATION_EXERCISE_ID

    var data: ExercisePage

    fun onResume()
    fun onStop()
    fun setupView()
}
