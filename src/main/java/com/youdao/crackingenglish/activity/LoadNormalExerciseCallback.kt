/*
 * Reports the loading of a normal exercise to the exercise screen: byte progress feeds the loading
 * view, the loaded Exercise goes to the activity, and a failure offers a retry of
 * loadNormalExercise.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.model.lesson.Exercise
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.ExerciseLoadingView

internal class LoadNormalExerciseCallback(
    private val activity: ExerciseActivity
) : MediaManager.DownloadCallback<Exercise> {

    override fun onProgress(curBytes: Long, totalBytes: Long) {
        val progress = curBytes.toDouble() / totalBytes.toDouble()
        activity.findViewById<ExerciseLoadingView>(R.id.loading)
                .setCurrentProgress(progress)
    }

    override fun onComplete(result: Exercise?) {
        // The result is nullable and is passed on unchecked; no final progress value is set here.
        activity.onLoadNormalExerciseFinished(result)
    }

    override fun onError(e: Throwable) {
        activity.showLoadingError {
            activity.loadNormalExercise()
        }
    }
}
