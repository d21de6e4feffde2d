/*
 * Handles a failed level evaluation refresh: a loading error is shown whose retry calls
 * refreshLevelEvaluationData again, then the error is logged and passed to LoginChecker.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.LoginChecker
import io.reactivex.functions.Consumer

internal class RefreshLevelEvaluationErrorConsumer(
    private val activity: ExerciseActivity
) : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        activity.showLoadingError {
            activity.refreshLevelEvaluationData()
        }
        it.printStackTrace()
        LoginChecker.checkLogin(activity, it)
    }
}
