/*
 * Page view that shows no exercise UI of its own. In develop or fake mode, setupView dumps the
 * page data as JSON into a child TextView; otherwise it does nothing. The lifecycle callbacks are
 * empty, and the listener is never called.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener

class UnknownPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), IExercisePageView {

    /**
     * data must be set first, and a TextView with id detail must already be a child, because its
     * text is assigned directly.
     */
    override fun setupView() {
        if (Consts.developMode || Consts.FAKE) {
            findViewById<TextView>(R.id.detail).text = GsonInstance.get().toJson(data)
        }
    }

    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    override lateinit var onPageFinishedListener: OnPageFinishedListener
    override fun onResume() {}
    override fun onStop() {}
}
