/*
 * Inflates a bottom bar with a wave view, a loading spinner and a hint, and switches it between a
 * recording state and a recognizing state. showWave and showLoading each set the children's
 * visibility and hint text first, then call show, which makes the bar visible and restarts the
 * animation of whichever child is visible. hide makes the bar invisible and stops both animations
 * but leaves the hint text as it was. setVolume passes a level straight to the wave view.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.youdao.crackingenglish.R
import kotlinx.android.synthetic.main.view_recorder_bottom_bar.view.*

/**
 * 底部录音bar
 */
class RecorderBottomBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // attachToRoot is true, so the layout's children become children of this RelativeLayout,
        // where the synthetic wave_view, loading_view and hint properties find them.
        LayoutInflater.from(context).inflate(R.layout.view_recorder_bottom_bar, this, true)
    }

    fun showWave() {
        wave_view.visibility = View.VISIBLE
        wave_view.startAnim()
        loading_view.visibility = View.INVISIBLE
        loading_view.stopSpinning()
        hint.text = resources.getText(R.string.click_to_finish_recording)
        hint.visibility = View.VISIBLE
        show()
    }

    fun showLoading() {
        wave_view.visibility = View.INVISIBLE
        wave_view.stopAnim()
        // The wave ends up GONE, so it takes no layout space while loading, and show takes its
        // loading branch.
        wave_view.visibility = View.GONE
        loading_view.visibility = View.VISIBLE
        loading_view.spin()
        hint.text = resources.getText(R.string.try_hard_to_recognize)
        hint.visibility = View.VISIBLE
        show()
    }

    fun hide() {
        this@RecorderBottomBar.visibility = View.INVISIBLE
        wave_view.stopAnim()
        // The wave is left GONE, so it only starts animating again through showWave, which makes
        // it visible first.
        wave_view.visibility = GONE
        loading_view.stopSpinning()
    }

    // This derives the hint and animation state from the children's current visibility. The hint
    // stays visible only while the wave or the loading view is visible.
    private fun show() {
        this@RecorderBottomBar.visibility = View.VISIBLE
        if (wave_view.visibility == View.VISIBLE) {
            wave_view.startAnim()
            hint.visibility = View.VISIBLE
        } else if (loading_view.visibility != View.VISIBLE) {
            hint.visibility = View.INVISIBLE
        }
        if (loading_view.visibility == View.VISIBLE) {
            loading_view.spin()
        }
    }

    fun setVolume(volume: Int) {
        wave_view.setVolume(volume)
    }
}
