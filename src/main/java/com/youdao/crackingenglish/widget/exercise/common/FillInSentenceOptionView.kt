/*
 * Sentence-building card: the player taps options in order, and each chosen word is written at the
 * next free offset of a space-filled, underlined buffer. pos tracks that offset, and blankList
 * records each placed word's range and option index in placement order. initOptionData must run
 * before initQuestionText, because the buffer width depends on optionData. Cancelling a word also
 * rolls back every word placed after it.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.util.AttributeSet

import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.widget.exercise.span.ColoredUnderlineSpan

import java.util.ArrayList
import java.util.Collections
import kotlin.math.max

/**
 * 填句选项卡：按顺序选择选项拼成句子
 */
class FillInSentenceOptionView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FillInWordOptionView(context, attrs, defStyleAttr) {

    private var pos = 0 //当前文字添加的位置

    override fun onOptionSelected(optionIndex: Int) {
        findViewById<FillInWordSelectorView>(R.id.selector).getContent(optionIndex)?.let { option ->
            val blank = Blank(pos, pos + option.length, optionIndex)
            pos = blank.end

            blankList.add(blank)

            spannableBuilder.replace(blank.start, blank.end, option)
            // Once every option is placed, no trailing separator is written and the card becomes
            // submittable.
            if (findViewById<FillInWordSelectorView>(R.id.selector).isAllSelected()) {
                submitStatusListener?.onSubmitable(true)
            } else {
                spannableBuilder.replace(pos, pos + 1, " ")
                pos += 1
            }
            findViewById<AppCompatTextView>(R.id.text).text = spannableBuilder
        }
    }

    override fun onOptionCanceled(optionIndex: Int) {
        // Placements after this blank are undone too, because their offsets depend on it.
        val startIndex = blankList.indexOfFirst { it.answer == optionIndex }
        if (startIndex != -1) {
            spannableBuilder.replace(blankList[startIndex].start,
                    spannableBuilder.length, " ".repeat(spannableBuilder.length
                    - (blankList[startIndex].start)))
            pos = max(0, blankList[startIndex].start)
            for (index in blankList.size - 1 downTo startIndex) {
                blankList.removeAt(index)?.let {
                    findViewById<FillInWordSelectorView>(R.id.selector).setChecked(it.answer, false)
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.text).text = spannableBuilder

        if (!findViewById<FillInWordSelectorView>(R.id.selector).isAllSelected()) {
            submitStatusListener?.onSubmitable(false)
        }
    }

    override fun initOptionData() {
        if (data.detail != null) {
            val optionElement = data.detail!!["options"]
            val options: List<String> = if (optionElement != null) {
                GsonInstance.get().fromJson<List<String>>(optionElement,
                        object : TypeToken<List<String>>() {}.type)
            } else {
                ArrayList<String>()
            }

            val answers: List<String> = ArrayList<String>()
            // 选项与附加项合并后打乱顺序
            val optionList = ArrayList<String>(options.size + answers.size)
            optionList.addAll(options)
            optionList.addAll(answers)
            Collections.shuffle(optionList)
            optionData = optionList
            // answers keeps the given order as the expected sentence, while optionData holds the
            // shuffled display order.
            this.answers = options
        }
    }

    override fun initQuestionText() {
        questionText = data.detail?.get("text")?.asStringOrNull() ?: ""

        val optionLength = questionText?.length ?: 0
        var wordsLength = 0
        optionData?.forEachIndexed { index, option ->
            wordsLength += option.length + if (index != 1) 1 else 0
        }
        // The buffer must cover the larger width so later fixed-range replacements stay inside it.
        // For example, a 10-character text with options "I", "am", "here" gives 2+2+5=9, so 10
        // spaces are used.
        val length = when(wordsLength > optionLength) {
            true -> wordsLength
            else -> optionLength
        }
        spannableBuilder.clear()
        repeat(times = length) {
            spannableBuilder.append(" ")
        }
        spannableBuilder.setSpan(ColoredUnderlineSpan(normalColor),
                0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<AppCompatTextView>(R.id.text).text = spannableBuilder
    }

    /**
     * Returns to the padded state: the same number of spaces, no blanks, and nothing selected.
     */
    override fun cleanAllAnswers() {
        pos = 0
        spannableBuilder.replace(0, spannableBuilder.length,
                " ".repeat(spannableBuilder.length))
        blankList.clear()
        findViewById<AppCompatTextView>(R.id.text).text = spannableBuilder
        findViewById<FillInWordSelectorView>(R.id.selector).cleanAllSelected()
        selectable = true
    }
}
