/*
 * Builds the analysis view for an exercise page, or returns null when the page has no analysis
 * object. getAnalysisData finds that object. getViewId uses it to choose between the word layout
 * and the common layout. createView inflates the chosen layout, calls setData on it, and attaches
 * it to parent only when asked. Views also call getAnalysisData directly to read their content.
 */
package com.youdao.crackingenglish.widget.exercise.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.JsonObject
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.PageType

object AnaysisViewFactory {

  fun createView(data: ExercisePage, context: Context, parent: ViewGroup, attachToRoot: Boolean): IAnalysisView? {
    val inflater = LayoutInflater.from(context)
    return createView(data, inflater, parent, attachToRoot)
  }

  fun createView(data: ExercisePage, inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean): IAnalysisView? {
    val viewId = getViewId(data)
    if (viewId != null) {
      // The cast throws ClassCastException if the layout's root view does not implement
      // IAnalysisView.
      val view = inflater.inflate(viewId, parent, false) as IAnalysisView
      view.setData(data)
      if (attachToRoot) {
        parent.addView(view as View)
      }
      return view
    } else {
      return null
    }
  }

  /**
   * Returns null when getAnalysisData finds nothing, and also when any exception is thrown, after
   * printing its stack trace. For REPEAT_WORD (0) it returns the word layout, and for every other
   * type the common layout.
   */
  private fun getViewId(data: ExercisePage): Int? {
    try {
      return if (getAnalysisData(data) != null) {
        return if (data.pageTypeId == PageType.REPEAT_WORD) {
          R.layout.view_analysis_word
        } else {
          R.layout.view_analysis_common
        }
      } else null
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  fun getAnalysisData(data: ExercisePage?): JsonObject? {
    // Looks first at detail.analysis, then at detail.segment.analysis. A null page, a null detail,
    // or a value that is not an object at any step gives null.
    return data?.let {
      it.detail?.let {
        var s: JsonObject? =
            it.get("analysis")
              ?.asJsonObjectOrNull()
        // Fall back to the analysis nested in the segment
        if (s == null) {
          s = it.get("segment")
            ?.asJsonObjectOrNull()
            ?.get("analysis")
            ?.asJsonObjectOrNull()
        }
        return s
      }
    }
  }

}
