/*
 * Handles a failed evaluation refresh: a loading error is shown whose retry reuses the scores,
 * oralScores and round captured here, then the error is logged and passed to LoginChecker.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.LoginChecker
import io.reactivex.functions.Consumer

internal class RefreshEvaluationErrorConsumer(
    private val activity: ExerciseActivity,
    private val scores: String?,
    private val oralScores: String?,
    private val round: Int?
) : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        activity.showLoadingError {
            activity.refreshEvaluationData(scores, oralScores, round)
        }
        it.printStackTrace()
        LoginChecker.checkLogin(activity, it)
    }
}
