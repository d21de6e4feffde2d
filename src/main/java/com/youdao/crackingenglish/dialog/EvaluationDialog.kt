/*
 * Shows the evaluation flow's prompts through CommonAlertDialogBuilder. Two are
 * leave-confirmations where the positive button only dismisses and the negative runs the caller's
 * exit handler. The third is a resume prompt whose labels depend on the user's plan.
 */
package com.youdao.crackingenglish.dialog

import android.content.Context
import android.content.DialogInterface
import com.youdao.crackingenglish.manager.LevelUnitManager

object EvaluationDialog {
    fun showExit(context: Context, onExit: DialogInterface.OnClickListener) {
        CommonAlertDialogBuilder
                .create(context, "暂停评测",
                        "若选择离开评测，返回后须重新\n开始本阶段的测试哦",
                        "继续测试", null,
                        "我要离开", onExit)
                .show()
    }

    fun showContinueEvaluationDialog(context: Context, positiveClick: DialogInterface.OnClickListener) {
        var title = "继续"
        var cancel = "放弃"

        val plan = LevelUnitManager.getUserPlan()
        // A null plan keeps "继续"/"放弃"; only a plan with startLevel 0 switches to "继续测试"/"重新开始".
        if (plan != null && plan.startLevel == 0) {
            title = "继续测试"
            cancel = "重新开始"
        }

        CommonAlertDialogBuilder
                .create(context, message = "你有未完成的测试",
                        positiveText = title,
                        positiveClick = positiveClick,
                        negativeText = cancel,
                        negativeClick = DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() })
                .show()

    }

    fun showExitLevelEvaluation(context: Context, onExit: DialogInterface.OnClickListener) {
        CommonAlertDialogBuilder
                .create(context, "离开测试",
                        "若选择离开测试，返回后须重新\n开始本阶段的测试哦",
                        "继续测试", null,
                        "我要离开", onExit)
                .show()
    }
}
