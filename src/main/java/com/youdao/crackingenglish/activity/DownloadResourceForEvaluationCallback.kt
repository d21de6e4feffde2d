/*
 * Relays a media download for one user evaluation to the exercise screen: progress fills the
 * loading view, success opens the evaluation detail, and failure offers a retry of the same
 * download.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.model.lesson.UserEvaluation
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.ExerciseLoadingView

internal class DownloadResourceForEvaluationCallback(
    private val activity: ExerciseActivity,
    private val userEvaluation: UserEvaluation
) : MediaManager.DownloadCallback<Unit> {

    override fun onProgress(curBytes: Long, totalBytes: Long) {
        // Both counts are converted to Double so the ratio stays fractional: 512 of 2048 bytes
        // gives 0.25 rather than integer 0.
        val progress = curBytes.toDouble() / totalBytes.toDouble()
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .setCurrentProgress(progress)
    }

    override fun onComplete(result: Unit?) {
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .setCurrentProgress(1.0)
        activity.showEvaluationDetail(userEvaluation)
    }

    override fun onError(e: Throwable) {
        activity.showLoadingError {
            activity.downloadResourceForEvaluation(userEvaluation)
        }
    }
}
