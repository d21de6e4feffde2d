package com.youdao.crackingenglish.activity

import android.view.View
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder

internal class ShowExerciseMenuClickListener(private val activity: ExerciseActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Confirms before redoing every answered exercise; the negative button only closes the dialog.
        CommonAlertDialogBuilder.create(activity, message = "确定要重做之前做过的所有题目吗？", positiveClick = ResetExerciseClickListener(activity), negativeClick = DismissClickListener).show()
    }
}
