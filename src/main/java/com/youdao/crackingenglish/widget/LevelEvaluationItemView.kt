package com.youdao.crackingenglish.widget

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.CapacityType
import com.youdao.crackingenglish.model.lesson.LevelEvaluationResult

import kotlinx.android.synthetic.main.view_exercise_level_evaluation_item.view.*

class LevelEvaluationItemView : LinearLayout {

    private var data: LevelEvaluationResult? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setData(data: LevelEvaluationResult) {
        this.data = data
        ratingBar.max = 4
        // Hint lines are cleared on every bind so text from an earlier result can't carry over;
        // the visibility pass at the end relies on this.
        unit_test_hint_line1.text = ""
        unit_test_hint_line2.text = ""
        unit_test_hint_line3.text = ""
        if (data.isHasFinished) {
            type.setText(R.string.redo_level_evaluation)
            val score = data.normalizedScore
            // The star count comes from LevelUnitManager.getStarNum on the score converted to Int
            // and is shown on a bar whose max is 4.
            ratingBar.progress = LevelUnitManager.getStarNum(score.toInt())

            if (!data.isEverPassed && !data.isPassed) {
                // Names the next level, e.g. a failed level 3 test mentions Level 4.
                unit_test_hint_title.text = "测试未通过，不能进阶Level ${data.level + 1}。建议你："
                unit_test_hint_line1.text = "· 重做本级别的练习，特别是太久之前做的练习；"
                val weaknessText = getWeaknessText(data.weakness)
                if (weaknessText == null || weaknessText.isEmpty()) {
                    unit_test_hint_line2.text = "准备充足后再来试试吧，加油！"
                } else {
                    unit_test_hint_line2.text = weaknessText
                    unit_test_hint_line3.text = "准备充足后再来试试吧，加油！"
                }

            } else {
                unit_test_hint_line2.visibility = View.GONE
                unit_test_hint_line3.visibility = View.GONE
                if (data.hasLearned.isNullOrEmpty()) {
                    unit_test_hint_title.text = "恭喜你通过了Level ${data.level}级别测试。"
                } else {
                    unit_test_hint_title.text = "恭喜你通过了Level ${data.level}级别测试。现在你掌握的能力有："
                    unit_test_hint_line1.text = data.hasLearned
                }
            }
        } else {
            type.setText(R.string.level_evaluation)
            ratingBar.progress = 0
            unit_test_hint_line1.setText(R.string.level_evaluation_time_hint)
            unit_test_hint_line2.setText(R.string.level_evaluation_quit_midway_hint)
        }
        // Runs in every case because an earlier bind may have set these lines GONE; a non-empty
        // line is made visible again.
        showIfHasContent(unit_test_hint_line2)
        showIfHasContent(unit_test_hint_line3)
    }

    private fun showIfHasContent(textView: TextView) {
        val content = textView.text
        if (content == null || content.isEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
        }
    }

    // Returns null for a null or empty list. Otherwise it joins each describeText with 、 and adds
    // a fixed suffix. Example: [A, UNKNOWN, UNKNOWN, B] yields A's text, UNKNOWN's text once, then
    // B's text before the suffix.
    private fun getWeaknessText(weakness: List<CapacityType>?): String? {
        if (weakness == null || weakness.isEmpty()) {
            return null
        }
        // UNKNOWN is listed at most once
        var priorityHigh = true
        val builder = StringBuilder("· 测试显示你的")
        weakness.forEach { type ->
            if (type == CapacityType.UNKNOWN) {
                if (priorityHigh) {
                    priorityHigh = false
                    builder.append("${type.describeText}、")
                }
            } else {
                builder.append("${type.describeText}、")
            }

        }
        // Removes the trailing separator. The first list element always appends, so at least one
        // separator is there to remove.
        builder.deleteCharAt(builder.length - 1)
        builder.append("能力较为薄弱，试试把相关练习刷到四颗星")
        return builder.toString()
    }
}
