/*
 * Shows a fill-in-the-blank exercise page: it puts a word or sentence option view into a container
 * and wires a submit button that the option view enables and disables. When the option view
 * reports a result, the page records a 100 or 0 score in ResultManager. In evaluation mode the
 * page then finishes at once; otherwise it shows the Next bar, the analysis hint and the analysis
 * audio. setupView needs data and exerciseId set first. On the first resume, if the page has an
 * audio URL, the option view resumes only after that audio completes or fails.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.PageType
import com.youdao.crackingenglish.widget.exercise.common.AnalysisScrollView
import com.youdao.crackingenglish.widget.exercise.common.ScoreBottomBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.IExternalTriggerOptionView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.interfaces.ResultFeedback
import com.youdao.crackingenglish.widget.exercise.interfaces.SubmitStatusListener
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil
import com.youdao.crackingenglish.widget.exercise.util.addScore
import com.youdao.ydmaterial.utils.Utils

class FillInBlankPageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {
    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    override lateinit var onPageFinishedListener: OnPageFinishedListener

    /**
     * Null when the page type has no option layout; every use is null-safe, so submit, resume and
     * stop then do nothing.
     */
    private var optionView: IExternalTriggerOptionView? = null

    override fun setupView() {
        data.detail?.let { detail ->
            val imageUrl = detail.get("imageUrl")?.asStringOrNull()
            // isEmpty treats null as empty, so a missing imageUrl takes the no-image branch.
            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    Glide.with(context).load(imageUrl)
                            .into(findViewById<RoundedImageView>(R.id.image))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // With no image, the blank container is anchored to both parent edges with fixed
                // 160dp top and 225dp bottom margins.
                findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
                (findViewById<FrameLayout>(R.id.fill_in_container).layoutParams
                        as ConstraintLayout.LayoutParams).let {
                    it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    it.topMargin = Utils.dip2px(context, 160f)
                    it.bottomMargin = Utils.dip2px(context, 225f)
                }
            }
        }
        findViewById<TextView>(R.id.submit_button).apply {
            // Starts disabled; only the option view's SubmitStatusListener turns it back on.
            isEnabled = false
            setOnClickListener {
                // Disabled again on click to block repeated submits until the option view reports
                // it can submit again.
                findViewById<TextView>(R.id.submit_button).isEnabled = false
                optionView?.submit()
            }
        }
        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener {
            onPageFinished()
        }
        setupOptionItem()
        setupAnalysis()
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this, data)
    }

    private fun setupAnalysis() {
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setData(data)
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view)
                .attachHintView(findViewById(R.id.analysis_hint_view))
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view)
                .setBottomPadding(Math.round(resources.getDimension(R.dimen.exercise_common_bottom_padding)))
    }

    /**
     * isResumed follows the page lifecycle; hasResumedOneTimes limits audio playback to the first
     * resume.
     */
    private var isResumed = false
    private var hasResumedOneTimes = false
    // On the first resume the option view waits until the page audio has finished playing.
    override fun onResume() {
        isResumed = true
        // Stays false when there is no usable audio or play throws, so the option view resumes
        // right away at the end.
        var isResumedWithAudio = false
        if (!hasResumedOneTimes) {
            hasResumedOneTimes = true
            data.detail?.get("audioUrl")?.asStringOrNull()?.let { audioUrl ->
                if (!TextUtils.isEmpty(audioUrl)) {
                    // A failed parse gives null, which falls through to an immediate resume.
                    val uri = try { Uri.parse(MediaManager.getInstance().localOrOnline(audioUrl)) } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (uri != null) {
                        isResumedWithAudio = true
                        try {
                            // Completion and error both call resumeOptionView. That method checks
                            // isResumed, so audio ending after onStop does not resume the option
                            // view.
                            Pronouncer.play(uri, null,
                                    completionListener = MediaPlayer.OnCompletionListener { resumeOptionView() },
                                    errorListener = MediaPlayer.OnErrorListener { _, _, _ ->
                                        resumeOptionView()
                                        // Returning true reports the error as handled to
                                        // MediaPlayer, so its completion listener is not also
                                        // called.
                                        true
                                    })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            isResumedWithAudio = false
                        }
                    }
                }
            }
        }
        if (!isResumedWithAudio) {
            resumeOptionView()
        }
    }

    /**
     * Stops onResume and onStop from reaching the option view twice in a row. resumeOptionView and
     * pauseOptionView each flip this flag only when the page state allows it.
     */
    private var isResumedOptionView = false
    private fun resumeOptionView() {
        if (isResumed && !isResumedOptionView) {
            optionView?.onResume()
            isResumedOptionView = true
        }
    }

    private fun pauseOptionView() {
        // If the page stops while the first audio is still playing, the option view was never
        // resumed, so onStop is skipped.
        if (!isResumed && isResumedOptionView) {
            optionView?.onStop()
            isResumedOptionView = false
        }
    }

    override fun onStop() {
        isResumed = false
        pauseOptionView()
        // Stops any audio that is still playing when the page stops.
        Pronouncer.stopAll()
    }

    private fun setupOptionItem() {
        // Clearing first keeps a repeated setupView from stacking option views in the container.
        findViewById<FrameLayout>(R.id.fill_in_container).removeAllViews()
        val view = OptionFactory.getView(context, data, findViewById(R.id.fill_in_container),
                true, isEvaluationMode)
        view?.setResultFeedback(object : ResultFeedback {
            override fun onFeedback(isRight: Boolean, hasRetry: Boolean) {
                // The score is 0 or 100; for example, a right answer with data.score as the page
                // weight goes to addScore as 100. addScore returns the result type used for the
                // analysis audio.
                val score = if (isRight) 100 else 0
                val exerciseResult = ResultManager.exercise(exerciseId)
                // A page without pageId throws inside the feedback callback, before anything is
                // recorded.
                val pageId = data.pageId ?: throw NullPointerException()
                val resultType = exerciseResult.addScore(pageId, data.score, score, hasRetry)
                if (isEvaluationMode) {
                    onPageFinished()
                } else {
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showNext()
                    findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).showAnalysisHint()
                    ResultUtil.playAnalysisAudioWithResult(data, resultType)
                }
            }
        })
        view?.setSubmitStatusListener(object : SubmitStatusListener {
            override fun onSubmitable(enable: Boolean) {
                findViewById<TextView>(R.id.submit_button).isEnabled = enable
            }
        })
        // Assigned last, after both listeners are attached.
        optionView = view
    }

    private object OptionFactory {
        fun getView(
                context: Context,
                data: ExercisePage,
                parent: ViewGroup?,
                isAddView: Boolean,
                isEvaluationMode: Boolean
        ): IExternalTriggerOptionView? {
            // Page types other than FILL_IN_WORD and FILL_IN_SENTENCE yield no option view, so
            // submit does nothing.
            val layoutId = when(data.pageTypeId) {
                PageType.FILL_IN_WORD -> R.layout.view_fill_in_word_option
                PageType.FILL_IN_SENTENCE -> R.layout.view_fill_in_sentence_option
                else -> null
            }
            layoutId?.let {
                // attachToRoot is false, so the container only supplies layout params; adding is
                // left to isAddView. The cast requires the layout root to implement
                // IExternalTriggerOptionView.
                val view = LayoutInflater.from(context).inflate(it, parent, false)
                        as IExternalTriggerOptionView
                if (isAddView && parent != null) {
                    parent.addView(view as View)
                }
                // Data is set after the view is added, and the evaluation flag is passed through.
                view.setData(data, isEvaluationMode)
                return view
            } ?: return null
        }
    }
}
