/*
 * Contract for analysis views. AnaysisViewFactory calls setData right after inflating the view.
 */
package com.youdao.crackingenglish.widget.exercise.analysis

import com.youdao.crackingenglish.model.lesson.ExercisePage

interface IAnalysisView {

  fun setData(page: ExercisePage)

}
