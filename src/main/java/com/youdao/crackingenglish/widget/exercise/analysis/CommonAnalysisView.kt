/*
 * Shows a page's analysis object as a text line plus an optional audio button. setData stores the
 * page and builds the view right away. The analysis comes from AnaysisViewFactory.getAnalysisData.
 * The audioUrl string goes through MediaManager.localOrOnline, and each child is hidden when its
 * value is missing or empty.
 */
package com.youdao.crackingenglish.widget.exercise.analysis

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager

import kotlin.jvm.JvmOverloads

class CommonAnalysisView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), IAnalysisView {

  private var data: ExercisePage? = null

  /**
   * Set when a tap starts playback and cleared by the completion listener, so taps are ignored
   * while a clip is playing.
   */
  var isPlayingAudio = false

  override fun setData(page: ExercisePage) {
    data = page
    setupView()
  }

  private fun setupView() {
    val analysisData = AnaysisViewFactory.getAnalysisData(data)
    // The lambda parameter shadows the page field, so data here is the analysis JsonObject.
    analysisData?.let { data ->
      val audioUrl = MediaManager.getInstance().localOrOnline(data.get("audioUrl")
        ?.asStringOrNull())
      if (!audioUrl.isNullOrEmpty()) {
        try {
          // If parsing or wiring the click handler throws, the catch hides the icon rather than
          // leaving a button that cannot play.
          val uri = Uri.parse(audioUrl)
          findViewById<ImageView>(R.id.audio_icon).setOnClickListener {
            if (!isPlayingAudio) {
              isPlayingAudio = true
              Pronouncer.play(uri, MediaPlayer.OnCompletionListener { isPlayingAudio = false })
            }
          }
          findViewById<ImageView>(R.id.audio_icon).visibility = View.VISIBLE
        } catch (e: Exception) {
          e.printStackTrace()
          findViewById<ImageView>(R.id.audio_icon).visibility = View.GONE
        }
      } else {
        findViewById<ImageView>(R.id.audio_icon).visibility = View.GONE
      }
      val textString = data.get("text")
        ?.asStringOrNull()
      // A null or empty text hides the TextView; otherwise it is shown with that text.
      if (textString.isNullOrEmpty()) {
        findViewById<TextView>(R.id.text).visibility = View.GONE
      } else {
        findViewById<TextView>(R.id.text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text).text = textString
      }
    }
  }

}
