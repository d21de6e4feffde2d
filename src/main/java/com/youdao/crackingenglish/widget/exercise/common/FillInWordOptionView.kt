/*
 * A fill-in-the-blank exercise view. It reads options, answers and question text from the page's
 * detail JSON, then shuffles the answers together with the extra options and renders the question
 * with underlined, space-padded blanks. Picking a word in the selector child writes it into the
 * first empty blank, and cancelling a word blanks its slot again; the listener is told when
 * submitting becomes possible. submit colors each blank right or wrong and reports the result, and
 * outside evaluation mode it clears a wrong first attempt after three seconds for one retry.
 * setData must run first, since data is lateinit and the blanks are built there.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.interfaces.IExternalTriggerOptionView
import com.youdao.crackingenglish.widget.exercise.interfaces.ResultFeedback
import com.youdao.crackingenglish.widget.exercise.interfaces.SubmitStatusListener
import com.youdao.crackingenglish.widget.exercise.span.ColoredUnderlineSpan
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

private const val BLANK_SYMBOL = "_"
/**
 * Marks a blank holding no option; Blank.hasAnswer compares against it.
 */
private const val EMPTY_ANSWER_INDEX = -1

/**
 * 填词类型父类
 */
open class FillInWordOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IExternalTriggerOptionView {

    internal lateinit var data: ExercisePage
    private var isEvaluationMode = false
    protected var optionData: List<String>? = null
    protected var answers: List<String>? = null
    protected var questionText: String? = null
    private var resultFeedback: ResultFeedback? = null
    protected var submitCount: Int = 0
    internal var submitStatusListener: SubmitStatusListener? = null
    /**
     * Width in characters of every blank; it starts at 3, grows to the longest option in
     * initQuestionText and is never reset, so it does not shrink when setData runs again.
     */
    private var blankLength = 3
    /**
     * Blanks in the order they appear in the question; blank i is compared with answers[i] in
     * submit.
     */
    protected val blankList = ArrayList<Blank>()
    protected val spannableBuilder = SpannableStringBuilder()

    protected val normalColor: Int by lazy { resources.getColor(R.color.choice_text_normal) }
    protected val rightColor: Int by lazy { resources.getColor(R.color.choice_text_right) }
    protected val wrongColor: Int by lazy { resources.getColor(R.color.choice_text_wrong) }

    /**
     * After this many submits, further submits return without checking.
     */
    protected val MAX_SUBMIT_COUNT = 2
    protected var selectable = true

    /**
     * Both getters look children up by id on every access and assign the result to a non-null
     * type, so the layout holding these ids must already be part of this view.
     */
    private val selector: FillInWordSelectorView
        get() = findViewById(R.id.selector)

    private val text: AppCompatTextView
        get() = findViewById(R.id.text)

    override fun onResume() { }
    override fun onStop() { }

    override fun setData(page: ExercisePage, isEvaluationMode: Boolean) {
        data = page
        this.isEvaluationMode = isEvaluationMode

        // Order matters: initQuestionText sizes the blanks from optionData, so options are parsed
        // first.
        initOptionData()
        initQuestionText()
        selectable = true

        val optionStrList = optionData
        val answerStrList = answers

        if (optionStrList != null && answerStrList != null) {
            // The selector gets one slot per expected answer.
            selector.setData(optionStrList, answerStrList.size)

            selector.onItemSelectListener = object : FillInWordSelectorView.OnItemSelectListener {
                override fun onSelected(index: Int) {
                    onOptionSelected(index)
                }

                override fun onCanceled(index: Int) {
                    onOptionCanceled(index)
                }
            }

        }
    }

    protected open fun onOptionSelected(optionIndex: Int) {
        val contentText = selector.getContent(optionIndex) ?: return

        // fill the first empty blank, centering the word inside it
        for (blank in blankList) {
            if(!blank.hasAnswer()) {
                blank.answer = optionIndex
                // Centers the word with spaces on both sides: with blankLength 5 and "go", the
                // offset is (5-2)/2 = 1. The replacement has the same length as the spaces it
                // covers, so the offsets of later blanks stay valid.
                val selectionIndex = blank.start + (blankLength - contentText.length) / 2
                spannableBuilder.replace(selectionIndex, selectionIndex + contentText.length, contentText)
                break
            }
        }
        text.setText(spannableBuilder)
        // The listener hears true only once the selector reports every slot filled.
        if(selector.isAllSelected()) {
            submitStatusListener?.onSubmitable(true)
        }
    }

    protected open fun onOptionCanceled(optionIndex: Int) {
        for (blank in blankList) {
            // Finds the blank by the option index it holds and restores spaces across the whole
            // blank, which also removes the centering offset.
            if(blank.answer == optionIndex) {
                val selectionIndex = blank.start
                spannableBuilder.replace(selectionIndex, blank.end, " ".repeat(blank.length()))
                blank.cleanAnswer()
                break
            }
        }
        text.setText(spannableBuilder)
        if(!selector.isAllSelected()) {
            submitStatusListener?.onSubmitable(false)
        }
    }

    protected open fun initOptionData() {
        data.detail?.let { detail ->
            val optionData: MutableList<String> =
                    detail.get("options")?.let {
                        GsonInstance.get().fromJson<MutableList<String>>(it, object : TypeToken<MutableList<String>>() {}.type)
                    } ?: mutableListOf()

            val answers: MutableList<String> =
                    detail.get("answers")?.let {
                        GsonInstance.get().fromJson<MutableList<String>>(it, object : TypeToken<MutableList<String>>() {}.type)
                    } ?: mutableListOf()

            // answers and extra options are shown together in random order
            val mergedOptions = ArrayList<String>(answers.size + optionData.size)
            mergedOptions.addAll(answers)
            mergedOptions.addAll(optionData)
            // Only the merged display list is shuffled; answers keeps its order so it lines up
            // with blankList.
            Collections.shuffle(mergedOptions)
            this.optionData = mergedOptions
            this.answers = answers
        }
    }

    protected open fun initQuestionText() {
        // Missing text becomes an empty string, which yields no blanks.
        questionText = data.detail?.get("text")?.asStringOrNull() ?: ""
        this.optionData?.forEach {
            if (it.length > blankLength) {
                blankLength = it.length
            }
        }
        spannableBuilder.clear()
        blankList.clear()
        questionText?.let { text ->
            val words = text.split(Pattern.compile("[$BLANK_SYMBOL]+"))
                    .let { array ->
                        val builder = StringBuilder()
                        array.forEachIndexed { index, s ->
                            builder.append(s.trim())
                            if (index != array.size - 1) {
                                val start = builder.length + 1
                                blankList.add(Blank(start, start + blankLength, EMPTY_ANSWER_INDEX))
                                builder.append(" ".repeat(blankLength + 2))
                            }
                        }
                        builder.toString()
                    }
            spannableBuilder.append(words)
            blankList.forEach {
                spannableBuilder.setSpan(ColoredUnderlineSpan(normalColor), it.start, it.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text.text = spannableBuilder
    }

    override fun setResultFeedback(feedback: ResultFeedback) {
        this.resultFeedback = feedback
    }

    @SuppressLint("RxLeakedSubscription", "CheckResult")
    override fun submit() {
        // Input is blocked before the count check, so an exhausted view stays locked.
        selectable = false
        if(submitCount >= MAX_SUBMIT_COUNT) {
            return
        }
        submitCount++
        var isRight = true
        blankList.forEachIndexed { index, blank ->
            val answer = optionData?.get(blank.answer)
            val rightAnswer = answers?.get(index)
            // The check compares strings, so duplicate words in the options count as the same
            // answer.
            val span = if (answer == rightAnswer)
                ForegroundColorSpan(rightColor)
            else {
                isRight = false
                ForegroundColorSpan(wrongColor)
            }
            spannableBuilder.setSpan(span, blank.start, blank.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (isEvaluationMode) {
            // Evaluation mode reports every submit at once and never clears the answers.
            resultFeedback?.onFeedback(isRight, hasRetry())
            return
        } else {
            // Feedback comes on a right answer or on the last allowed attempt; hasRetry is true
            // only when the current attempt is the second.
            if (isRight || submitCount == MAX_SUBMIT_COUNT) {
                resultFeedback?.onFeedback(isRight, hasRetry())
            } else {
                // After a wrong first attempt, answers are cleared on the main thread three
                // seconds later; selectable stays false until then, so touches are blocked in the
                // meantime.
                Observable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Long> {
                            cleanAllAnswers()
                        }, Functions.emptyConsumer())
            }
        }
        text.setText(spannableBuilder)
    }

    protected open fun cleanAllAnswers() {
        // Removes the right/wrong color spans together with the underlines; underlines are added
        // back below for each blank that held an answer.
        spannableBuilder.clearSpans()
        blankList.forEach {
            if (it.hasAnswer()) {
                it.cleanAnswer()
                spannableBuilder.replace(it.start, it.end, " ".repeat(it.length()))
                spannableBuilder.setSpan(ColoredUnderlineSpan(normalColor), 
                        it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text.setText(spannableBuilder)
        // Resets the selector so its all-selected state matches the now-empty blanks.
        selector.cleanAllSelected()

        selectable = true
    }

    override fun setSubmitStatusListener(listener: SubmitStatusListener) {
        this.submitStatusListener = listener
    }

    private fun hasRetry() = submitCount > 1

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // While not selectable, every touch is intercepted, so no child receives it.
        return if (!selectable) true else super.onInterceptTouchEvent(ev)
    }

    /**
     * start and end are character offsets in spannableBuilder, with end exclusive; answer is an
     * index into optionData, or -1 when the blank is empty.
     */
    data class Blank(val start: Int, val end: Int, var answer: Int) {
        fun hasAnswer() = answer != EMPTY_ANSWER_INDEX
        fun length() = end - start
        fun cleanAnswer() {
            answer = EMPTY_ANSWER_INDEX
        }
    }

}
