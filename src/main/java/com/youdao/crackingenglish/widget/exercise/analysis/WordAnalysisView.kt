/*
 * Shows a word page as a list of rows, one for each element of the page's detail.sentences array.
 * Each row holds a definition, translation, example sentence and example translation, and any of
 * these is hidden when missing or empty. A row's audio button plays its sentence_speech through
 * Pronouncer.playSentence and is hidden when there is no speech value. setData stores the page and
 * rebuilds the list right away.
 */
package com.youdao.crackingenglish.widget.exercise.analysis

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.util.asJsonArrayOrNull
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage

import kotlin.jvm.JvmOverloads

class WordAnalysisView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : LinearLayout(context, attrs, defStyleAttr), IAnalysisView {

  private var data: ExercisePage? = null

  override fun setData(page: ExercisePage) {
    data = page
    setupView()
  }

  /**
   * Does nothing when the page, its detail or the sentences array is absent. Otherwise it clears
   * the container first, so calling setData again replaces the rows instead of appending more.
   */
  private fun setupView() {
    data?.let { data ->
      data.detail?.let { detail ->
        detail.get("sentences")
          ?.asJsonArrayOrNull()
          ?.let { array ->
            findViewById<LinearLayout>(R.id.container).removeAllViews()
            val inflater = LayoutInflater.from(context)
            for (item in array) {
              // The row is inflated against the container only for layout params. It is added at
              // the end of each loop pass, after it has been filled.
              val view = inflater.inflate(R.layout.view_analysis_word_item, findViewById(R.id.container), false)
              // Declared outside the object block, so an element that is not a JSON object leaves
              // speech null and its row's audio icon hidden.
              var speech: String? = null
              item.asJsonObjectOrNull()?.let { item ->
                view.findViewById<TextView>(R.id.define_view).setTextOrGone(item.get("def")?.asStringOrNull())
                view.findViewById<TextView>(R.id.translation_view).setTextOrGone(item.get("tran")?.asStringOrNull())
                view.findViewById<TextView>(R.id.example_english_view).setTextOrGone(item.get("sentence_eng")?.asStringOrNull())
                view.findViewById<TextView>(R.id.example_translation_view).setTextOrGone(item.get("sentence_translation")?.asStringOrNull())
                speech = item.get("sentence_speech")?.asStringOrNull()
              }
              if (speech.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.audio_icon).visibility = View.GONE
              } else {
                view.findViewById<ImageView>(R.id.audio_icon).visibility = View.VISIBLE

                view.findViewById<ImageView>(R.id.audio_icon).setOnClickListener {
                  // This branch runs only when speech is non-empty, and each row's listener
                  // captures its own speech from that loop pass.
                  Pronouncer.playSentence(speech!!, null, null, null)
                }
              }
              findViewById<LinearLayout>(R.id.container).addView(view)
            }
          }
      }
    }
  }

  /**
   * A null or empty string hides the TextView; any other string is shown in it.
   */
  private fun TextView.setTextOrGone(textString: String?) {
    if (textString.isNullOrEmpty()) {
      visibility = View.GONE
    } else {
      visibility = View.VISIBLE
      text = textString
    }
  }
}
