/*
 * Relays a media download for warm-up pages to the exercise screen's loading view. On completion
 * it shows a finish button and fills the bar, but onLoadWarmUpFinished runs only once the user
 * taps that button; a failure offers a retry that downloads the same page list again.
 */
package com.youdao.crackingenglish.activity

import android.view.View
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.ExerciseLoadingView

internal class DownloadResourceForWarmUpCallback(
    private val activity: ExerciseActivity,
    private val data: List<ExercisePage>
) : MediaManager.DownloadCallback<Unit> {

    override fun onProgress(curBytes: Long, totalBytes: Long) {
        // Double division keeps the fraction: 300 of 1200 bytes gives 0.25.
        val progress = curBytes.toDouble() / totalBytes.toDouble()
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .setCurrentProgress(progress)
    }

    override fun onComplete(result: Unit?) {
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .showFinishButton()
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .setCurrentProgress(1.0)
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .onFinishClickListener = View.OnClickListener {
                    activity.onLoadWarmUpFinished(data)
                }
    }

    override fun onError(e: Throwable) {
        activity.showLoadingError {
            activity.downloadResourceForWarmUp(data)
        }
    }
}
