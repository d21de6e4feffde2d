/*
 * Loading and sync panel that inflates its own layout and switches between three looks: in
 * progress with a percentage hint, finished with a success image and a finish button, and failed
 * with a retry button. Callers drive it through resetProgress, setCurrentProgress,
 * showFinishButton and showError. Clicks on the finish, retry and close buttons go to the three
 * listener properties, which are read only at click time, so they can be replaced at any point.
 * isShowingError reads the state back from the retry button's visibility.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.youdao.crackingenglish.R

class ExerciseLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Scale for the progress bar: a fraction from 0 to 1 maps onto 0 to 1000.
     */
    private val MAX_PROGRESS = 1000

    var onFinishClickListener: OnClickListener? = null
    var onRetryClickListener: OnClickListener? = null
    var onCloseClickListener: OnClickListener? = null

    var finishButtonText : CharSequence = ""
        set(value) {
            field = value
            // The label changes right away only when the bar is full. Otherwise the text is just
            // stored, and showFinishButton applies it later.
            if (findViewById<ProgressBar>(R.id.loading_progress).max == findViewById<ProgressBar>(R.id.loading_progress).progress)
                findViewById<TextView>(R.id.finish_button).text =  field
        }

    init {
        // Attaching to this view lets every later findViewById call find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_exercise_loading, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The framework calls onFinishInflate when this view is inflated from XML. The bar maximum
        // and the click forwarding are set up only on that path.
        init()
    }

    private fun init() {
        findViewById<ProgressBar>(R.id.loading_progress)?.max = MAX_PROGRESS
        findViewById<TextView>(R.id.finish_button).setOnClickListener { onFinishClickListener?.onClick(it) }
        findViewById<TextView>(R.id.retry_button).setOnClickListener { onRetryClickListener?.onClick(it) }
        findViewById<ImageButton>(R.id.close_button).setOnClickListener { onCloseClickListener?.onClick(it) }
    }

    /**
     * @param progress between 0 and 1.0
     */
    fun setCurrentProgress(progress: Double) {
        // toInt truncates: 0.4567 gives 456, and 0.9999 gives 999, which still counts as in
        // progress. Only a result of exactly 1000 switches to the finished state.
        val tempProgress = (MAX_PROGRESS * progress).toInt()
        findViewById<ProgressBar>(R.id.loading_progress).progress = tempProgress
        if (tempProgress == MAX_PROGRESS) {
            findViewById<TextView>(R.id.loading_progress_hint).text = finishButtonText
            findViewById<TextView>(R.id.loading_progress_hint).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.black_success_pic)
            findViewById<TextView>(R.id.loading_text).text = resources.getString(R.string.loading_finished)
        } else {
            // The percent shown is also truncated; for example, 0.456 shows 45.
            findViewById<TextView>(R.id.loading_progress_hint).text = resources.getString(R.string.synchronize_percent, (progress * 100).toInt())
        }
    }

    fun showFinishButton() {
        findViewById<TextView>(R.id.finish_button).text = finishButtonText
        findViewById<TextView>(R.id.finish_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loading_progress_hint).visibility = View.GONE
    }

    fun resetProgress() {
        findViewById<TextView>(R.id.loading_text).text = resources.getString(R.string.loading)
        findViewById<TextView>(R.id.loading_progress_hint).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.finish_button).visibility = View.GONE
        findViewById<TextView>(R.id.retry_button).visibility = View.GONE
        findViewById<ImageView>(R.id.image).setImageResource(R.drawable.black_loading_pic)
        // This resets the bar to 0 and writes the 0 percent hint, because 0 is not MAX_PROGRESS.
        setCurrentProgress(0.0)

        // This restores the caller's hint, which showError replaces with the network error
        // message.
        findViewById<TextView>(R.id.hint_text).text = hintText
    }

    /**
     * Hides the progress bar and its hint and shows the retry button. That retry button's
     * visibility is what isShowingError reports until resetProgress hides it again.
     */
    fun showError() {
        findViewById<TextView>(R.id.loading_text).text = resources.getString(R.string.loading_failed)
        findViewById<TextView>(R.id.loading_progress_hint).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.finish_button).visibility = View.GONE
        findViewById<TextView>(R.id.retry_button).visibility = View.VISIBLE

        findViewById<TextView>(R.id.hint_text).text = resources.getString(R.string.network_error_try_later)
        findViewById<ImageView>(R.id.image).setImageResource(R.drawable.black_nonetwork_pic)
    }

    fun isShowingError(): Boolean {
        return findViewById<TextView>(R.id.retry_button).visibility == View.VISIBLE
    }

    var hintText: String? = null
        set(value) {
            field = value
            // The new hint text is shown right away, whatever state the panel is in.
            findViewById<TextView>(R.id.hint_text).text = hintText
        }
}
