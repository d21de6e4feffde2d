/*
 * Handles a failed normal exercise submit after hiding the loading dialog.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.dialog.ErrorHintDialog
import io.reactivex.functions.Consumer

internal class SubmitNormalExerciseErrorHandler(val activity: ExerciseActivity, private val isSubmitTemp: Boolean) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        activity.hideLoadingDialog()
        // A failed temporary save toasts and leaves the screen; a full submit instead offers a
        // retry dialog whose negative button only closes it.
        if (isSubmitTemp) {
            toast(R.string.save_temp_fail)
            activity.finish()
        } else ErrorHintDialog.show(activity, RetrySubmitNormalExerciseListener(this), DismissClickListener)
        LoginChecker.checkLogin(activity, e)
    }
}
