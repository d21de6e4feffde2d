/*
 * Result panel shown after an exercise. setData turns the returned score into a star count, picks
 * the title and summary from it, highlights the star number, and fills in the score and study
 * minutes. The listener properties bind handlers to the buttons as soon as they are assigned.
 * setData installs its own share handler, so whichever runs last decides what the share button
 * does.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.dialog.ShareDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.UpdateExerciseScoreResponse

/**
 * 练习完成之后显示的结果页面
 */
class ExerciseResultView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Assigning this rebinds the share button at once, but a later setData call replaces this
     * handler with its own.
     */
    var onShareClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.share_button).setOnClickListener(field)
        }
    var onContinueClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.continue_button).setOnClickListener(field)
        }

    fun setData(data: UpdateExerciseScoreResponse) {
        val currentScore: Int = data.lastScore
        //有三个星说明本次表现优秀，否则一般
        val starCount = LevelUnitManager.getStarNum(currentScore)
        val summary: String
        // Three or more stars selects the congratulation title and summary. For example, a score
        // mapped to 2 stars gets the regret title and the normal summary containing 2.
        if (starCount >= 3) {
            findViewById<TextView>(R.id.title_view).setText(R.string.congratulations)
            summary = resources.getString(R.string.gain_start_great, starCount)
        } else {
            findViewById<TextView>(R.id.title_view).setText(R.string.regret)
            summary = resources.getString(R.string.gain_start_normal, starCount)
        }

        val builder = SpannableStringBuilder()
        builder.append(summary)
        val starString = starCount.toString()
        // Only the first occurrence of the star digits in the formatted summary is coloured, so
        // the format strings are expected to contain the count.
        val startIndex = summary.indexOf(starString)
        builder.setSpan(ForegroundColorSpan(resources.getColor(
                R.color.study_result_font_color_yellow)), startIndex, startIndex + starString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.summary_view).text = builder

        findViewById<TextView>(R.id.score_view).text = currentScore.toString()
        // Whole minutes come from integer division, so 119 seconds shows 1.
        findViewById<TextView>(R.id.study_minute).text = (data.studySecond / 60).toString()

        findViewById<TextView>(R.id.share_button).setOnClickListener {
            if (!Utils.isFastClick()) {
                ShareDialog.shareFromAdPosition(context)
            }
        }
    }

}
