/*
 * Shows a finished exercise's result screen: a star progress bar plus one result panel, built from
 * a parcelable passed in the launch intent. The companion's two startActivity overloads each put
 * exactly one result type under its own key. onCreate reads both keys with safe casts, and
 * setupView picks one panel. The normal-exercise result wins if present; otherwise the
 * level-evaluation result is used. Both panels fill the stars through setupStar, are inflated into
 * content_container and close the screen on continue.
 */
package com.youdao.crackingenglish.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.BaseActivity
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.dialog.ShareDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.LevelEvaluationResult
import com.youdao.crackingenglish.model.lesson.UpdateExerciseScoreResponse
import com.youdao.crackingenglish.widget.exercise.common.ExerciseResultView
import com.youdao.crackingenglish.widget.exercise.common.LevelEvaluationResultView

import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : BaseActivity() {
    // Set only from the launch intent in onCreate; null when the intent carries no normal-exercise
    // result.
    private var normalExerciseResult: UpdateExerciseScoreResponse? = null
    // Only consulted when normalExerciseResult is null.
    private var levelEvaluationResult: LevelEvaluationResult? = null

    override fun getLayoutId(): Int = R.layout.activity_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast leaves the field null when the extra is missing or holds another
        // Parcelable type, so no exception is raised here.
        normalExerciseResult = intent.getParcelableExtra<Parcelable>(PARAMS_NORMAL_EXERCISE_RESULT) as? UpdateExerciseScoreResponse
        levelEvaluationResult = intent.getParcelableExtra<Parcelable>(PARAMS_LEVEL_EVALUATION_RESULT) as? LevelEvaluationResult

        setupView()
    }

    // Turns a raw score into a star count and then into a fraction of the bar, counting four stars
    // as full.
    private fun setupStar(lastScore: Int) {
        val starNum = LevelUnitManager.getStarNum(lastScore)
        // Example: with star.max 100 and starNum 3, progress is (100*3)/4f = 75.0, truncated to
        // 75.
        val progress = ((star.max * starNum) / 4f).toInt()
        // The two-argument animated setProgress only exists from API 24, so older devices set the
        // value without animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            star.setProgress(progress, true)
        } else {
            star.progress = progress
        }
    }

    private fun setupView() {
        close_button.setOnClickListener {
            finish()
        }
        // setupNormalExerciseResult returns Unit, which is non-null, so the elvis branch runs only
        // when normalExerciseResult is null. When both results are null, no panel is added and
        // only the close button works.
        normalExerciseResult?.let {
            setupNormalExerciseResult(it)
        } ?: levelEvaluationResult?.let {
            setupLevelEvaluationResult(it)
        }
    }

    private fun setupNormalExerciseResult(result: UpdateExerciseScoreResponse) {
        val inflater = LayoutInflater.from(this@ResultActivity)
        setupStar(result.lastScore)
        // Inflated with attachToRoot false so the container's layout params apply, and added
        // explicitly below once its listeners are set.
        val resultView: ExerciseResultView = inflater.inflate(R.layout.view_exercise_result, content_container, false) as ExerciseResultView
        resultView.setData(result)
        resultView.onShareClickListener = View.OnClickListener {
            // isFastClick filters rapid repeat taps so one tap opens the share dialog once.
            if (!Utils.isFastClick()) {
                ShareDialog.shareFromAdPosition(this@ResultActivity)
            }
        }
        resultView.onContinueClickListener = View.OnClickListener {
            finish()
        }
        content_container.addView(resultView)
    }

    private fun setupLevelEvaluationResult(result: LevelEvaluationResult) {
        val inflater = LayoutInflater.from(this@ResultActivity)
        // normalizedScore is truncated toward zero by toInt before the star count is computed.
        setupStar(result.normalizedScore.toInt())
        val resultView = inflater.inflate(R.layout.view_level_evaluation_result, content_container, false) as LevelEvaluationResultView
        resultView.setData(result)
        resultView.onContinueClickListener = View.OnClickListener {
            finish()
        }
        content_container.addView(resultView)
    }

    companion object {
        const val PARAMS_NORMAL_EXERCISE_RESULT = "params_normal_exercise_result"
        const val PARAMS_LEVEL_EVALUATION_RESULT = "params_level_evaluation_result"

        /**
         * Each overload puts only its own key, so the activity always finds at most one of the two
         * results.
         */
        fun startActivity(context: Context, data: UpdateExerciseScoreResponse) {
            val intent = Intent(context, ResultActivity::class.java)
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(PARAMS_NORMAL_EXERCISE_RESULT, data)
            context.startActivity(intent)
        }

        fun startActivity(context: Context, data: LevelEvaluationResult) {
            val intent = Intent(context, ResultActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(PARAMS_LEVEL_EVALUATION_RESULT, data)
            context.startActivity(intent)
        }

    }

    override fun onResume() {
        super.onResume()
    }
}
