/*
 * Resets an exercise when a dialog button is clicked: audio playback and recording are stopped at
 * once, and after a one-second delay the saved results for the activity's exerciseId are deleted,
 * the progress bar is cleared and setupExercise is called with 0.
 */
package com.youdao.crackingenglish.activity

import android.content.DialogInterface
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.grade.GradeRecordManager
import com.youdao.crackingenglish.widget.exercise.common.ExerciseProgressBar
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.delete
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class ResetExerciseClickListener(
    private val activity: ExerciseActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        Pronouncer.stopAll()
        GradeRecordManager.INSTANCE.stopRecord()
        // Wait for playback and recording to stop before clearing the results
        Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ResultManager.exercise(activity.exerciseId).delete()
                    activity.findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar).cleanAll()
                    activity.setupExercise(0)
                }
    }
}
