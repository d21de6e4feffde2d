/*
 * When a level evaluation submit fails, hides the loading dialog and shows a loading error whose
 * retry resubmits. It then prints the trace and passes the error to LoginChecker.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.LoginChecker
import io.reactivex.functions.Consumer

internal class SubmitForLevelEvaluationErrorHandler(val activity: ExerciseActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        activity.hideLoadingDialog()
        activity.showLoadingError(LevelEvaluationRetryAction(this))
        e.printStackTrace()
        LoginChecker.checkLogin(activity, e)
    }
}
