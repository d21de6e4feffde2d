package com.youdao.crackingenglish.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.dialog.EvaluationDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.user.EvaluationStatus

/**
 * Entry to the placement evaluation. It asks the user to start the test; an evaluation left
 * ONGOING is first offered to be continued, and declining that leaves the start, which begins a
 * new one. With force, set where the app itself needs the placement, the test can't be put off.
 * The screen closes as soon as the guide is answered.
 */
class EvaluationGuideActivity : AppCompatActivity() {

    companion object {
        private const val PARAMS_FORCE = "_force"

        fun startActivity(context: Context, force: Boolean) {
            context.startActivity(Intent(context, EvaluationGuideActivity::class.java)
                    .putExtra(PARAMS_FORCE, force)
                    .apply {
                        // Starting an activity from a non-Activity context requires a new task.
                        if (context !is Activity) {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    })
        }
    }

    private var guideDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val force = intent.getBooleanExtra(PARAMS_FORCE, false)
        guideDialog = CommonAlertDialogBuilder.create(this,
                title = "水平测试",
                message = "完成一次水平测试，为你安排适合的等级",
                positiveText = "开始测试",
                positiveClick = DialogInterface.OnClickListener { _, _ -> startEvaluation(true) },
                negativeText = if (force) null else "以后再说",
                cancelable = !force)
                .setOnDismissListener { finish() }
                .show()
        // Shown over the guide, so declining it leaves the guide's start button.
        if (LevelUnitManager.getUserPlan()?.evaluationStatus == EvaluationStatus.ONGOING) {
            EvaluationDialog.showContinueEvaluationDialog(this, DialogInterface.OnClickListener { _, _ ->
                startEvaluation(false)
                guideDialog?.dismiss()
            })
        }
    }

    /**
     * restart makes ExerciseActivity begin a new evaluation instead of continuing an ONGOING one.
     */
    private fun startEvaluation(restart: Boolean) {
        startActivity(ExerciseActivity.newEvaluationIntent(this, restart))
    }
}
