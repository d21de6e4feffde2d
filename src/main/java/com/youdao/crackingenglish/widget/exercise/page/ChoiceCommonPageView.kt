/*
 * A RelativeLayout page for one choice question. setupView lays out the prompt's image, text and
 * audio icon from data.detail, inflates an option view that matches the page type, sets that
 * view's top margin from what is visible, and wires up the score bar and the analysis panel.
 * onResume plays the prompt audio once and resumes the option view only after playback ends or
 * fails, or right away when nothing plays. onStop pauses the options and stops audio. Each answer
 * reported through resultFeedback is scored into the exerciseId result, then either finishes the
 * page in evaluation mode or shows the next button and the analysis.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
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
import com.youdao.crackingenglish.widget.exercise.interfaces.ISelfCheckOptionView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.interfaces.ResultFeedback
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.addScore
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil

/**
 * 选择题的配图配文
 */
class ChoiceCommonPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {
    /**
     * Must be assigned before setupView or onResume run, since both read it; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String

    /**
     * True while optionView has been resumed and not yet stopped. Checked with isResumed, it makes
     * repeated resume or pause calls no-ops.
     */
    private var isResumedOptionView: Boolean = false //! 标记 选项视图 的生命周期
    /**
     * True between onResume and onStop. A playback callback that arrives after onStop sees false,
     * so it does not resume the options.
     */
    private var isResumed: Boolean = false

    // 标记onResume调用一次，防止返回重放音频
    private var hasResumedOneTimes = false

    override lateinit var onPageFinishedListener: OnPageFinishedListener

    /**
     * Null when the page type is not one of the three choice types. All uses go through ?.
     */
    private var optionView: ISelfCheckOptionView? = null

    override fun setupView() {
        //! 设置前半部分 text 和 image
        data.detail?.let {
            // A missing detail key yields null through ?. and TextUtils.isEmpty treats null and ""
            // alike, so an absent and an empty value choose the same layout branch below.
            val imageUrl = MediaManager.getInstance().localOrOnline(it["imageUrl"]?.asStringOrNull())
            val text = it["text"]?.asStringOrNull()
            val audioUrl = MediaManager.getInstance().localOrOnline(it["audioUrl"]?.asStringOrNull())

            val textTv = findViewById<TextView>(R.id.text)
            textTv.text = text
            val image = findViewById<RoundedImageView>(R.id.image)
            val voiceView = findViewById<ImageButton>(R.id.audio_icon)
            // With an image, text hides the audio icon; the icon shows only when there is no text.
            // Without an image, text and icon can both show. Example: image, text and audio all
            // present gives the image and text with no icon.
            if (!TextUtils.isEmpty(imageUrl)) {
                //image
                image.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(text)) {
                    setViewMarginTop(textTv, R.dimen.exercise_page_choice_text_margin_with_image)
                    textTv.visibility = View.VISIBLE
                    voiceView.visibility = View.GONE
                } else {
                    textTv.visibility = View.GONE
                    if (!TextUtils.isEmpty(audioUrl)) {
                        voiceView.visibility = View.VISIBLE
                        setViewMarginTop(voiceView, R.dimen.exercise_page_choice_audio_margin_with_image)
                    } else {
                        voiceView.visibility = View.GONE
                    }
                }
                // A failed Glide request is only logged, so the rest of setupView and the option
                // setup still run.
                try {
                    Glide.with(context).load(imageUrl).into(image)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // 无image
                image.visibility = View.GONE
                if (!TextUtils.isEmpty(text)) {
                    textTv.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(audioUrl)) {
                        setViewMarginTop(textTv, R.dimen.exercise_page_choice_text_margin_with_audio)
                        voiceView.visibility = View.VISIBLE
                    } else {
                        setViewMarginTop(textTv, R.dimen.exercise_page_choice_text_margin_single)
                        voiceView.visibility = View.GONE
                    }
                } else {
                    textTv.visibility = View.GONE
                    if (!TextUtils.isEmpty(audioUrl)) {
                        voiceView.visibility = View.VISIBLE
                        setViewMarginTop(voiceView, R.dimen.exercise_page_choice_audio_margin_without_image)
                    } else {
                        voiceView.visibility = View.GONE
                    }
                }
            }
        }
        //! 设置后半部分至 OptionView
        setupOptionItem()
        //! 设置结果及解析
        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onPageFinished()
            }
        })
        // Runs after setupOptionItem, so the analysis is wired only once the options exist.
        setupAnalysis()
    }

    private fun onPageFinished() {
        // onPageFinishedListener is lateinit and must be set before the next button or an
        // evaluation-mode answer triggers this.
        onPageFinishedListener.onPageFinished(this@ChoiceCommonPageView, data)
    }

    private fun setupAnalysis() {
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setData(data)
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).attachHintView(findViewById(R.id.analysis_hint_view))
        // Math.round turns the float dimension into the nearest whole pixel.
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setBottomPadding(Math.round(resources.getDimension(R.dimen.exercise_common_bottom_padding)))
    }

    private fun setViewMarginTop(view: View, dimensId: Int) {
        setViewMarginTopPixel(view, resources.getDimensionPixelSize(dimensId))
    }

    private fun setViewMarginTopPixel(view: View, marginPixel: Int) {
        // The cast throws if the view's parent gives layout params that are not
        // MarginLayoutParams. Assigning the params back requests a new layout.
        val params: MarginLayoutParams = view.layoutParams as MarginLayoutParams
        params.topMargin = marginPixel
        view.layoutParams = params
    }

    override fun onResume() {
        //! 播放题目音频
        var playedAudio = false
        isResumed = true

        // Audio plays only on the first resume, so coming back to the page does not replay it.
        // Later resumes fall through to resumeOptionView.
        if (!hasResumedOneTimes) {
            hasResumedOneTimes = true
            val audioUrl = MediaManager.getInstance().localOrOnline(data.detail?.get("audioUrl")?.asStringOrNull())
            if (!TextUtils.isEmpty(audioUrl)) {
                try {
                    val uri: Uri = Uri.parse(audioUrl)
                    // 地址有效时由播放回调恢复选项视图
                    playedAudio = true
                    try {
                        Pronouncer.play(uri, null,
                                MediaPlayer.OnCompletionListener {
                                    resumeOptionView()
                                },
                                MediaPlayer.OnErrorListener { _, _, _ ->
                                    resumeOptionView()
                                    true
                                })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        playedAudio = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Also covers later resumes and prompts with no audio URL.
        if (!playedAudio) {
            resumeOptionView()
        }
    }

    private fun resumeOptionView() {
        // Called both directly and from playback callbacks. The guard keeps optionView.onResume to
        // one call per resume and skips it once the page has stopped.
        if (isResumed && !isResumedOptionView) {
            optionView?.onResume()
            isResumedOptionView = true
        }
    }

    private fun pauseOptionView() {
        // Only stops an option view that was resumed, so onStop before the audio finishes does not
        // call optionView.onStop.
        if (!isResumed && isResumedOptionView) {
            optionView?.onStop()
            isResumedOptionView = false
        }
    }

    override fun onStop() {
        isResumed = false
        pauseOptionView()
        Pronouncer.stopAll()  // 清空下音频播放
    }

    private fun setupOptionItem() {
        // Clears the container so that calling setupView again does not stack a second option
        // view.
        findViewById<FrameLayout>(R.id.choice_container).removeAllViews()
        //! 根据数据类型动态生成 OptionView
        optionView = OptionFactory.getView(
                context,
                data,
                findViewById<FrameLayout>(R.id.choice_container),
                true,
                isEvaluationMode)
        // Registered before the user can answer, so each answer reaches the scoring below.
        optionView?.setResultFeedback(resultFeedback)

        // Reads the visibility that setupView set for the image, text and icon, so it must run
        // after that layout step.
        initOptionMargin()
    }

    private fun initOptionMargin() {
        // Returns early when the page type has no option layout; CHOICE_AUDIO and unknown types keep
        // a top margin of 0.
        val view = optionView as View? ?: return
        var margin = 0
        // CHOICE_TEXT example: image visible, text and icon hidden gives the image_only margin;
        // image with text or icon gives with_image_and_other; no image gives other.
        // getDimensionPixelOffset truncates while getDimensionPixelSize rounds.
        when (data.pageTypeId) {
            PageType.CHOICE_TEXT -> {
                // Image
                val image = findViewById<RoundedImageView>(R.id.image)
                if (image.visibility == View.VISIBLE) {
                    val textTv = findViewById<TextView>(R.id.text)
                    if (textTv.visibility == View.VISIBLE) {
                        margin = resources.getDimensionPixelOffset(R.dimen.exercise_page_option_text_margin_with_image_and_other)
                    } else {
                        val voiceView = findViewById<ImageButton>(R.id.audio_icon)
                        margin = if (voiceView.visibility == View.VISIBLE) {
                            resources.getDimensionPixelOffset(R.dimen.exercise_page_option_text_margin_with_image_and_other)
                        } else {
                            resources.getDimensionPixelOffset(R.dimen.exercise_page_option_text_margin_with_image_only)
                        }
                    }
                } else {
                    margin = resources.getDimensionPixelOffset(R.dimen.exercise_page_option_text_margin_other)
                }
            }
            // Any CHOICE_IMAGE page without visible text gets the with_audio margin, even when the
            // audio icon is hidden too.
            PageType.CHOICE_IMAGE -> {
                // 判断text
                val textTv = findViewById<TextView>(R.id.text)
                if (textTv.visibility == View.VISIBLE) {
                    margin = resources.getDimensionPixelSize(R.dimen.exercise_page_option_image_margin_with_text)
                } else {
                    // 唯一audio
                    margin = resources.getDimensionPixelSize(R.dimen.exercise_page_option_image_margin_with_audio)
                }
            }
        }
        setViewMarginTopPixel(view, margin)
    }

    private val resultFeedback = object : ResultFeedback {
        override fun onFeedback(isRight: Boolean, hasRetry: Boolean) {
            // A right answer counts as 100 and a wrong one as 0, whatever the page's own score.
            val score = if (isRight) 100 else 0
            // 算总分
            val generalExerciseResult = ResultManager.exercise(exerciseId)
            // Throws if pageId is null. addScore records this page's score with the page weight
            // and retry flag, and the type it returns selects the analysis audio below.
            val resultType = generalExerciseResult.addScore(data.pageId!!, data.score, score, hasRetry)
            // In evaluation mode the answer finishes the page at once, with no next button and no
            // analysis.
            if (isEvaluationMode) {
                onPageFinished()
            } else {
                findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showNext()
                ResultUtil.playAnalysisAudioWithResult(data, resultType)
                findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).showAnalysisHint()
            }
        }

    }

    private object OptionFactory {
        /**
         * The layout is always inflated with attachToRoot false and added by hand only when the
         * flag is set. Types outside the three choice types return null and add nothing.
         */
        fun getView(context: Context, data: ExercisePage, parent: ViewGroup?, attachToRoot: Boolean, isEvaluationMode: Boolean): ISelfCheckOptionView? {
            val layoutId = when (data.pageTypeId) {
                PageType.CHOICE_TEXT -> R.layout.view_choice_text_option
                PageType.CHOICE_IMAGE -> R.layout.view_choice_image_option
                PageType.CHOICE_AUDIO -> R.layout.view_choice_audio_option
                else -> null
            }
            if (layoutId != null) {
                // The cast throws ClassCastException if the layout's root view does not implement
                // ISelfCheckOptionView.
                val optionView = LayoutInflater.from(context).inflate(layoutId, parent, false) as ISelfCheckOptionView
                if (attachToRoot) {
                    parent?.addView(optionView as View)
                }
                // Data is given only after the view has joined the parent, along with the
                // evaluation flag.
                optionView.setData(data, isEvaluationMode)
                return optionView
            }
            return null
        }
    }
}
