/*
 * Dialog retry button that resubmits the normal exercise through the handler's activity, then
 * closes the dialog.
 */
package com.youdao.crackingenglish.activity

import android.content.DialogInterface

internal class RetrySubmitNormalExerciseListener(private val handler: SubmitNormalExerciseErrorHandler) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        handler.activity.submitForNormalExercise()
        dialog.dismiss()
    }
}
