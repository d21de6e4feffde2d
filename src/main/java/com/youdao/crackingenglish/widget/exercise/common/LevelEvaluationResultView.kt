/*
 * Fills an evaluation result screen from a LevelEvaluationResult, using child views that must
 * already exist in this RelativeLayout's hierarchy. setData turns the normalized score into a star
 * count and takes one of two branches: pass at three or more stars, or fail. Each branch sets the
 * title, summary and continue-button text, then shows or hides two titled sections and adds rows
 * to their containers through inflateChild. When the first section ends up hidden, the second
 * section's title gets a larger top margin.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.LevelEvaluationResult
import com.youdao.ydmaterial.utils.Utils

class LevelEvaluationResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The setter looks up continue_button every time, so assign it only once the layout holding
     * that button is part of this view; assigning null removes the click handler.
     */
    var onContinueClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.continue_button).setOnClickListener(field)
        }

    fun setData(data: LevelEvaluationResult) {
        val normalizedScore = data.normalizedScore
        // The score is converted with toInt before the star lookup, so only its integer part
        // decides the branch below.
        val starNum = LevelUnitManager.getStarNum(normalizedScore.toInt())

        val inflater = LayoutInflater.from(context)

        // Three or more stars means the evaluation was passed
        if (starNum >= 3) {
            findViewById<TextView>(R.id.title_view).setText(R.string.congratulations)
            val next = data.nextLevel
            findViewById<TextView>(R.id.continue_button).text = "开始学习 Level $next"
            // start records where the level text begins, so the yellow span below covers only the
            // "Level N" part and not the prefix.
            val builder = SpannableStringBuilder()
                .append("成功进阶到 ")
            val start = builder.length
            builder.append("Level ${data.nextLevel}")

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range from taking
            // the color.
            builder.setSpan(
                ForegroundColorSpan(
                    resources.getColor(R.color.study_result_font_color_yellow)
                ),
                start,
                builder.length,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.summary_view).text = builder

            // A null or empty hasLearned hides the whole first section (title and container);
            // otherwise its text fills a single plain row.
            if (data.hasLearned.isNullOrEmpty()) {
                findViewById<TextView>(R.id.content_one_title).visibility = View.GONE
                findViewById<LinearLayout>(R.id.content_one_container).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.content_one_title).text = "现在你可以："
                val container = findViewById<LinearLayout>(R.id.content_one_container)
                val textView =
                    inflateChild(
                        inflater,
                        R.layout.view_level_evaluation_result_text,
                        container
                    ) as TextView
                textView.text = data.hasLearned

                findViewById<TextView>(R.id.content_one_title).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.content_one_container).visibility = View.VISIBLE
            }

            // toLearn is handled the same way for the second section.
            if (data.toLearn.isNullOrEmpty()) {
                findViewById<TextView>(R.id.content_two_title).visibility = View.GONE
                findViewById<LinearLayout>(R.id.content_two_container).visibility = View.GONE
            } else {
                // With the first section hidden, the second title's top margin is replaced by
                // 57dp, converted to pixels by Utils.dip2px, instead of keeping the layout's own
                // value.
                if (findViewById<TextView>(R.id.content_one_title).visibility == View.GONE) {
                    val lp =
                        findViewById<TextView>(R.id.content_two_title).layoutParams as MarginLayoutParams
                    lp.topMargin = Utils.dip2px(context, 57f)
                    findViewById<TextView>(R.id.content_two_title).layoutParams = lp
                }

                val container = findViewById<LinearLayout>(R.id.content_two_container)
                val textView =
                    inflateChild(
                        inflater,
                        R.layout.view_level_evaluation_result_text,
                        container
                    ) as TextView
                textView.text = data.toLearn

                findViewById<TextView>(R.id.content_two_title).visibility = View.VISIBLE

                findViewById<TextView>(R.id.content_two_title).text = "接下来你将学会："
                findViewById<LinearLayout>(R.id.content_two_container).visibility = View.VISIBLE
            }
        } else {
            // In the fail branch the second section is always shown, with two or three rows
            // depending on whether the weak-area list has entries.
            findViewById<TextView>(R.id.continue_button).text = "继续复习"
            findViewById<TextView>(R.id.title_view).setText(R.string.regret)
            findViewById<TextView>(R.id.summary_view).text = "本次测试未通过"

            val weaknessList = data.weakness
            if (!weaknessList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.content_one_title).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.content_one_container).visibility = View.VISIBLE

                findViewById<TextView>(R.id.content_one_title).text = "目前的薄弱项："
                val container = findViewById<LinearLayout>(R.id.content_one_container)
                val textView =
                    inflateChild(
                        inflater,
                        R.layout.view_level_evaluation_result_text,
                        container
                    ) as TextView
                // Each entry's describeText is joined with single spaces and no trailing
                // separator; for example, items A, B, C give "A B C".
                val sb = StringBuilder()
                var index = 0
                val lastIndex = weaknessList.size - 1
                weaknessList.forEach {
                    sb.append(it.describeText)
                    if (index != lastIndex) {
                        sb.append(" ")
                    }
                    index++
                }
                textView.text = sb.toString()
            } else {
                findViewById<TextView>(R.id.content_one_title).visibility = View.GONE
                findViewById<LinearLayout>(R.id.content_one_container).visibility = View.GONE
            }

            // This check runs after the first section's visibility has been decided, so the margin
            // change applies exactly when that section was hidden.
            if (findViewById<TextView>(R.id.content_one_title).visibility == View.GONE) {
                val lp =
                    findViewById<TextView>(R.id.content_two_title).layoutParams as MarginLayoutParams
                lp.topMargin = Utils.dip2px(context, 57f)
                findViewById<TextView>(R.id.content_two_title).layoutParams = lp
            }
            findViewById<TextView>(R.id.content_two_title).setText("你可以这么做：")
            val container = findViewById<LinearLayout>(R.id.content_two_container)
            // Rows from the dotted layout are searched for their text_view child, rather than cast
            // to TextView as plain rows are.
            val childTextView1 = inflateChild(
                inflater,
                R.layout.view_level_evaluation_result_text_with_dot,
                container
            ).findViewById<TextView>(R.id.text_view)
            childTextView1.text = "重做本级别的练习，特别是太久之前 做的练习；"

            // The same list is joined with "、" instead of spaces so it fits inside a sentence; for
            // example, A and B give "A、B". When the list is null or empty this row is skipped and
            // the section keeps two rows.
            weaknessList?.let {
                if (it.isNotEmpty()) {
                    val sb1 = StringBuilder()
                    var index = 0
                    val lastIndex = it.size - 1
                    it.forEach {
                        sb1.append(it.describeText)
                        if (index != lastIndex) {
                            sb1.append("、")
                        }
                        index++
                    }
                    val textView = inflateChild(
                        inflater,
                        R.layout.view_level_evaluation_result_text_with_dot,
                        container
                    ).findViewById<TextView>(R.id.text_view)
                    textView.text = "测试显示你的$sb1" + "能力较为薄弱，试试把相关练习刷到四颗星"
                }
            }

            // Rows appear in the order they are added, so this closing plain row always comes last
            // in the container.
            val textView = inflateChild(
                inflater,
                R.layout.view_level_evaluation_result_text,
                container
            ) as TextView
            textView.text = "准备充足后再来试试吧，加油！"

            findViewById<TextView>(R.id.content_two_title).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.content_two_container).visibility = VISIBLE
        }
    }

    /**
     * Inflating with attachToRoot set to false returns the child itself, with layout params built
     * for container, and addView then appends it at the end; with true, inflate would return the
     * container instead.
     */
    private fun inflateChild(
        inflater: LayoutInflater,
        @LayoutRes layoutId: Int,
        container: ViewGroup
    ): View {
        val childView = inflater.inflate(layoutId, container, false)
        container.addView(childView)
        return childView
    }
}
