/*
 * Shows a single exercise page built from a JSON string passed in the launching intent, with a
 * title taken from a second extra. The companion's startActivity writes both extras, and onCreate
 * reads them back. onCreate parses the JSON into an ExercisePage with Gson and clears the results
 * stored under a fixed exercise id. It then builds the page view inside the content FrameLayout
 * and hands it to an ExercisePageObserver registered on the activity lifecycle. Any exception
 * during parsing or view creation shows the raw data in a toast and closes the activity.
 */
package com.youdao.crackingenglish.test

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.BaseActivity
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.ExercisePageViewFactory
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.observer.ExercisePageObserver
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.delete

class ExercisePageTestActivity : BaseActivity() {

    /**
     * Attached to the created page view. It only shows a toast when the page reports that it has
     * finished, and it leaves the activity open.
     */
    val onPageFinishedListener = object : OnPageFinishedListener {
        override fun onPageFinished(view: IExercisePageView, data: ExercisePage) {
            toast("页面已结束")
        }
    }

    /**
     * Every launch uses this same id, so results stored under it would carry over between
     * launches; onCreate clears them before building each page.
     */
    private var exerciseId = "test_only"

    override fun getLayoutId(): Int {
        return R.layout.activity_exercise_page_test
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageButton>(R.id.toolbar_navigation).setOnClickListener {
            finish()
        }

        // Both values are written only by startActivity below, so other ways of launching may
        // leave them null.
        val data = intent.getStringExtra(PARAMS_DATA)
        val name = intent.getStringExtra(PARAMS_NAME)

        findViewById<TextView>(R.id.title_view).text = name

        try {
            val page = GsonInstance.get().fromJson(data, ExercisePage::class.java)
            // Clears whatever ResultManager holds for exerciseId before the view is created from
            // it.
            ResultManager.exercise(exerciseId).delete()
            // The observer wraps the created view and is tied to this activity's lifecycle.
            lifecycle.addObserver(
                ExercisePageObserver(
                    ExercisePageViewFactory.createView(
                        exerciseId, page, this,
                        findViewById<FrameLayout>(R.id.content), true
                    ).also {
                        it.onPageFinishedListener = onPageFinishedListener
                    }
                )
            )
        } catch (t: Exception) {
            t.printStackTrace()
            toast("数据异常：$data")
            finish()
        }

    }

    companion object {

        private const val PARAMS_NAME = "_name"
        private const val PARAMS_DATA = "_data"

        fun startActivity(context: Context, name: String, data: String) {
            val intent = Intent(context, ExercisePageTestActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context
            // that is not itself an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(PARAMS_NAME, name)
            intent.putExtra(PARAMS_DATA, data)
            context.startActivity(intent)
        }
    }
}
