/*
 * Fills a detail card for one exercise: image, category label, title, description and three
 * optional sections (sentence patterns, grammar and keywords). The two setData overloads take
 * either a UserExercise or an Exercise and run the same five setup steps in the same order. Each
 * optional section hides its title and content together when it has no text. Close and start
 * clicks are forwarded to listeners set by the host.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.Exercise
import com.youdao.crackingenglish.model.lesson.UserExercise
import com.youdao.crackingenglish.repo.MediaManager
import kotlinx.android.synthetic.main.view_exercise_detail.view.*

class ExerciseDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {
    init {
        init()
    }

    // The background check keeps one given in XML and otherwise falls back to the dark theme
    // color.
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_detail, this, true)
        if (background == null) {
            setBackgroundResource(R.color.theme_cracking_dark)
        }
    }

    fun setData(data: UserExercise) {
        setupImage(data.icon)
        setupText(data.category, data.name, data.description)
        setupSentencePatterns(data.sentencePatterns)
        setupGrammar(data.grammar)
        setupKeywords(data.keyWords)
    }

    fun setData(data: Exercise) {
        setupImage(data.icon)
        setupText(data.category, data.name, data.description)
        setupSentencePatterns(data.sentencePatterns)
        setupGrammar(data.grammar)
        setupKeywords(data.keyWords)
    }

    // The URL goes through MediaManager's localOrOnline before Glide loads it. Any exception
    // thrown while starting the load is printed and swallowed, so the image view keeps its old
    // content and setData still fills the text sections.
    private fun setupImage(url: String?) {
        try {
            Glide.with(context).load(MediaManager.getInstance().localOrOnline(url)).into(image_view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A null or empty value hides the whole section. Otherwise each "|" becomes a line break, e.g.
    // "A|B" shows as two lines.
    private fun setupSentencePatterns(value: String?) {
        if (value.isNullOrEmpty()) {
            sentence_pattern_title.visibility = View.GONE
            sentence_pattern_content.visibility = View.GONE
        } else {
            sentence_pattern_title.visibility = View.VISIBLE
            sentence_pattern_content.visibility = View.VISIBLE
            sentence_pattern_content.text = value?.replace("|", "\n")
        }
    }

    private fun setupGrammar(value: String?) {
        if (value.isNullOrEmpty()) {
            grammar_title.visibility = View.GONE
            grammar_content.visibility = View.GONE
        } else {
            grammar_title.visibility = View.VISIBLE
            grammar_content.visibility = View.VISIBLE
            grammar_content.text = value?.replace("|", "\n")
        }
    }

    // Unlike the other sections, keywords stay on one line: "go|run" becomes "go, run".
    private fun setupKeywords(value: String?) {
        if (value.isNullOrEmpty()) {
            keyword_title.visibility = View.GONE
            keyword_content.visibility = View.GONE
        } else {
            keyword_title.visibility = View.VISIBLE
            keyword_content.visibility = View.VISIBLE
            keyword_content.text = value?.replace("|", ", ")
        }
    }

    private fun setupText(category: String?, name: String?, description: String?) {
        // A null category leaves the type label with its previous text. A null name or description
        // is still assigned, which leaves that TextView empty.
        category?.let { exercise_type.text = LevelUnitManager.getCategoryInfo(it).description }
        exercise_title.text = name
        exercise_detail.text = description
    }

    fun setOnCloseClickListener(onClickListener: View.OnClickListener) {
        close_button.setOnClickListener(onClickListener)
    }

    fun setStartClickListener(onClickListener: View.OnClickListener) {
        start_button.setOnClickListener(onClickListener)
    }
}
