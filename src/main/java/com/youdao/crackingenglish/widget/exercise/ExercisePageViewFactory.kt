/*
 * Picks a layout from an exercise page's type id, inflates it as an IExercisePageView, sets its
 * data and exerciseId, and then calls setupView. The Context overload only gets a LayoutInflater
 * from the context and passes it to the inflater overload. Inflation never attaches the view. When
 * attachToRoot is true, the view is added to parent only after setup has run.
 */
package com.youdao.crackingenglish.widget.exercise

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView

object ExercisePageViewFactory {

  fun createView(exerciseId: String, data: ExercisePage, context: Context, parent: ViewGroup, attachToRoot: Boolean): IExercisePageView {
    val inflater = LayoutInflater.from(context)
    return createView(exerciseId, data, inflater, parent, attachToRoot)
  }

  fun createView(exerciseId: String, data: ExercisePage, inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean): IExercisePageView {
    val viewId = getViewId(data)
    // Passing parent with false lets parent's layout params apply without attaching. The cast
    // throws ClassCastException if the layout's root view does not implement IExercisePageView.
    val view = inflater.inflate(viewId, parent, false) as IExercisePageView
    view.data = data
    view.exerciseId = exerciseId
    // data and exerciseId are assigned first so setupView can read them.
    view.setupView()
    if (attachToRoot) {
      parent.addView(view as View)
    }
    return view
  }

  private fun getViewId(data: ExercisePage): Int {
    // Ids with no branch, such as LISTEN_DIALOG (1), fall through to the unknown-page layout.
    return when (data.pageTypeId) {
      in intArrayOf(PageType.CHOICE_IMAGE, PageType.CHOICE_AUDIO, PageType.CHOICE_TEXT) -> R.layout.view_page_choice_common
      PageType.REPEAT_WORD -> R.layout.view_page_repeat_word
      PageType.REPEAT_SENTENCE -> R.layout.view_repeat_sentence_page
      PageType.LISTEN_SENTENCES_PPT -> R.layout.view_page_listen_sentences
      PageType.LISTEN_SENTENCES_PPT_KEY_WORD -> R.layout.view_page_listen_sentences
      PageType.REPEAT_DIALOG -> R.layout.view_page_repeat_dialog
      PageType.FILL_IN_WORD, PageType.FILL_IN_SENTENCE -> R.layout.view_page_fill_in_blank
      PageType.TRANSLATE_DIALOG -> R.layout.view_page_translate_dialog
      PageType.SORT_SENTENCES -> R.layout.view_page_sort_sentence
      PageType.TRANSLATE_SENTENCE -> R.layout.view_page_translate_sentence
      else -> R.layout.view_page_unknown
    }
  }

}
