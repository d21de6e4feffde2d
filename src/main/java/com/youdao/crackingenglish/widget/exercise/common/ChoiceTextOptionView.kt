/*
 * Lists a page's word options vertically and grades each tap by comparing option text with the
 * answer text. setData reads the "options" JSON array and the answer index, then inflates one row
 * per option. Taps run through onClickListener into checkAnswer, which shares selectable,
 * selectCount and lastSelectedView with the shake animation to allow one retry before revealing
 * the right row. Results go to the ResultFeedback, and onInterceptTouchEvent blocks touches
 * whenever selectable is false.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.animation.Animator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.interfaces.ISelfCheckOptionView
import com.youdao.crackingenglish.widget.exercise.interfaces.ResultFeedback
import com.youdao.crackingenglish.widget.exercise.util.OptionUtil
import com.youdao.ydmaterial.utils.Utils

/**
 * 单词选项视图
 */
class ChoiceTextOptionView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ISelfCheckOptionView {

    /**
     * A second wrong tap ends the page and reveals the right row.
     */
    private val MAX_SELECT_COUNT = 2
    private var data: ExercisePage? = null
    private var options: List<String>? = null
    private var answerIndex: Int = 0
    private var rightView: View? = null
    private var lastSelectedView: View? = null
    private var selectCount = 0
    private var selectable = true
    private var resultFeedback: ResultFeedback? = null
    private var isEvaluationMode = false

    init {
        orientation = VERTICAL
    }

    /**
     * Clears the rows and tap state; it must run before any tap.
     */
    override fun setData(page: ExercisePage, isEvaluationMode: Boolean) {
        this.data = page
        this.isEvaluationMode = isEvaluationMode
        removeAllViews()
        selectable = true
        selectCount = 0
        initOptionData()
        val options = this.options ?: return
        val optionsSize = options.size
        if (optionsSize > 0) {
            val inflater = LayoutInflater.from(context)
            val offset = Utils.dip2px(context, 24f)
            for (i in 0 until optionsSize) {
                val itemView =
                        inflater.inflate(R.layout.view_choice_text_option_item, this, false)
                val textView = itemView.findViewById<TextView>(R.id.text)
                textView.text = options[i]
                itemView.setTag(R.id.index, i)
                itemView.setOnClickListener(onClickListener)
                // Matches by text, not position: if several options share the answer's text, all
                // of them get the right icon and rightView ends up as the last one. For example,
                // options [a, b, a] with the answer at 0 make row 2 the rightView.
                if (TextUtils.equals(options[i], options[answerIndex])) {
                    rightView = itemView
                    itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_exercise_right)
                } else {
                    itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_exercise_wrong)
                }
                // Every row except the first gets a 24dp gap above it.
                if (i != 0) {
                    val margin = itemView.layoutParams as ViewGroup.MarginLayoutParams
                    margin.topMargin = offset
                }
                addView(itemView)
            }
        }
    }

    private fun initOptionData() {
        // Falls back to 0 when answerIndex is missing or not an integer.
        val index = data?.detail?.get("answerIndex")?.asIntOrNull() ?: 0
        val dataJsonElement = data?.detail?.get("options")
        if (dataJsonElement != null) {
            try {
                val source = GsonInstance.get().fromJson<List<String>>(dataJsonElement, object : TypeToken<List<String>>() {}.type)
                // The value returned for the parsed list becomes answerIndex, which both setData
                // and checkAnswer use to look up the answer text.
                answerIndex = OptionUtil.shuffle(source, index)
                this.options = source
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
    }

    private fun checkAnswer(curChoice: View) {
        // Locks the view before grading so repeated taps are ignored.
        selectable = false
        selectCount++
        val index = curChoice.getTag(R.id.index) as Int
        val answerStr = options!![answerIndex]
        // A tap is right when its text equals the answer's, so a duplicate of the answer text also
        // counts as correct.
        val result = TextUtils.equals(answerStr, options!![index])
        // In evaluation mode the result is reported once and the view stays locked until the next
        // setData.
        if (isEvaluationMode) {
            resultFeedback?.onFeedback(result, hasRetry())
            return
        } else {
            if (lastSelectedView != null && lastSelectedView !== curChoice) {
                resetView(lastSelectedView!!)
            }
            lastSelectedView = curChoice

            if (result) {
                setResult(curChoice, result, true)
                resultFeedback?.onFeedback(result, hasRetry())
            } else {
                // On the first miss the row is coloured as wrong, shaken, then reset and unlocked
                // for another try.
                if (selectCount < MAX_SELECT_COUNT) {
                    setResult(curChoice, result, false)
                    Techniques.Shake.getAnimator().setTarget(lastSelectedView).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            lastSelectedView?.let {
                                resetView(it)
                            }
                            selectable = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            selectable = true
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }
                    }).start()
                } else {
                    // On the second miss the tapped row shows its wrong colour and icon, and the
                    // right row is coloured with !result, which is true here.
                    setResult(curChoice, result, true)
                    setResult(rightView!!, !result, true)
                    resultFeedback?.onFeedback(result, hasRetry())
                }
            }
        }
    }

    /**
     * result picks the text colour, and showIcon decides whether the row's preset right or wrong
     * icon appears.
     */
    private fun setResult(view: View, result: Boolean, showIcon: Boolean) {
        val textId = if (result) R.color.choice_text_right else R.color.choice_text_wrong
        view.findViewById<TextView>(R.id.text).setTextColor(resources.getColor(textId))
        view.findViewById<ImageView>(R.id.icon).visibility = if (showIcon) View.VISIBLE else View.INVISIBLE
    }

    private fun resetView(view: View) {
        view.findViewById<TextView>(R.id.text).setTextColor(resources.getColor(R.color.choice_text_normal))
        view.findViewById<ImageView>(R.id.icon).visibility = View.INVISIBLE
    }


    override fun onResume() {
    }

    override fun onStop() {
    }

    override fun setResultFeedback(feedback: ResultFeedback) {
        this.resultFeedback = feedback
    }

    /**
     * True once more than one tap has been graded on this page.
     */
    private fun hasRetry() = selectCount > 1

    private val onClickListener = OnClickListener {
        if (selectable)
            checkAnswer(it)
    }

    /**
     * Returning true while locked stops touches from reaching the rows.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (!selectable) {
            true
        } else super.onInterceptTouchEvent(ev)
    }
}
