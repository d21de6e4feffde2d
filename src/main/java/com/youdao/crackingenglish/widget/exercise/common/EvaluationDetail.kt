/*
 * Shows a full-screen panel between the stages of a multi-stage test. The panel's title, body and
 * start-button text depend on the round number passed to setData. Its start and pause buttons only
 * forward clicks to listeners supplied by the host, which decides what happens next.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.youdao.crackingenglish.R
import kotlinx.android.synthetic.main.view_evaluation_detail.view.*

class EvaluationDetail @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    // Runs after the FrameLayout constructor, so the child views exist before any setData or
    // listener call reaches them.
    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_evaluation_detail, this, true)
        // A background that came from the XML attributes is kept. The theme color is used only
        // when none was given.
        if (background == null) {
            setBackgroundResource(R.color.theme_cracking_dark)
        }
    }

    fun setData(round: Int) {
        // Only rounds 1, 2 and 3 have a branch. Any other value matches nothing, so the three
        // views keep their current text, either the layout's or that of the previous call.
        when (round) {
            1 -> {
                evaluation_title.text = "热身结束"
                evaluation_content.text = "测试共分为3部分，每部分时间约5分钟。题目内容量由英语能力决定，不是所有人都要做完3部分。\n\n每部分测试中途都不能中断，要一口气做完哦！\n\n如中断测试，回来后要从该阶段的第一题重新开始。"
                evaluation_start.text = "开始第一阶段测试"
            }
            2 -> {
                evaluation_title.text = "第一阶段测试结束"
                evaluation_content.text = "恭喜你，英语不错才能完成第一阶段的测试！\n\n快来一鼓作气完成第二阶段的测试吧，根据你前一阶段的表现，我们调整了测试的难度。\n\n•    测试途中如果退出，会重新开始本阶段的测试哦。"
                evaluation_start.text = "开始第二阶段测试"
            }
            3 -> {
                evaluation_title.text = "第二阶段测试结束"
                evaluation_content.text = "恭喜你，英语不错才能完成第二阶段的测试！\n\n只剩最后一个阶段了，快来一鼓作气完成吧！根据你前一阶段的表现，我们调整了测试的难度。\n测试途中如果退出，会重新开始本阶段的测试哦。"
                evaluation_start.text = "开始最后阶段测试"
            }
        }
    }

    fun setEvaluationStartClickListener(listener: View.OnClickListener) {
        evaluation_start.setOnClickListener(listener)
    }

    fun setEvaluationPauseClickListener(listener: View.OnClickListener) {
        evaluation_detail_pause_button.setOnClickListener(listener)
    }
}
