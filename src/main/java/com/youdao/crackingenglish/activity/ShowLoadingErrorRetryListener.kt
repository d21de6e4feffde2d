/*
 * Click listener that retries a failed load only while the loading view shows its error.
 */
package com.youdao.crackingenglish.activity

import android.view.View
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.widget.ExerciseLoadingView

internal class ShowLoadingErrorRetryListener(private val loadingView: ExerciseLoadingView, private val activity: ExerciseActivity, private val block: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        if (loadingView.isShowingError()) {
            // Detached first so further clicks cannot start the block again while it runs.
            loadingView.setOnClickListener(null)
            activity.findViewById<ExerciseLoadingView>(R.id.loading).resetProgress()
            block()
        }
    }
}
