/*
 * Callback that receives the page view and its data when that page is finished.
 */
package com.youdao.crackingenglish.widget.exercise.interfaces

import com.youdao.crackingenglish.model.lesson.ExercisePage

interface OnPageFinishedListener {
    fun onPageFinished(view: IExercisePageView, data: ExercisePage)
}
