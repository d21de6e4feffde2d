/*
 * Runs one spoken-translation page laid out as a chat transcript. It shows a prompt bubble, plays
 * its audio, records the learner's spoken translation, sends the recognized text to the interpret
 * API and shows the score. Control runs from onResume to perform, then playAudio, then
 * startRecord. The recognizer's final result leads to the API call, whose score goes to setResult,
 * which either records again or reveals the result, the reference translation and the analysis.
 * The status field decides where perform resumes. isResumed blocks recording after onStop.
 * setupView fills segment, sentence and showText, which playAudio and the recognizer callbacks
 * read.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.JsonObject
import com.iflytek.cloud.SpeechError
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.DelayMediaCompletionListener
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.AudioUri
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.HintManager
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.dialog.ErrorHintDialog
import com.youdao.crackingenglish.dialog.RepeatHintDialog
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.model.nlp.InterpretResult
import com.youdao.crackingenglish.model.user.Gender
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.network.api.NlpApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.speech.SpeechConfiguration
import com.youdao.crackingenglish.speech.SpeechRecognizerListener
import com.youdao.crackingenglish.speech.XunFeiSpeechRecognizer
import com.youdao.crackingenglish.widget.exercise.common.AnalysisHintView
import com.youdao.crackingenglish.widget.exercise.common.AnalysisScrollView
import com.youdao.crackingenglish.widget.exercise.common.PronounceView
import com.youdao.crackingenglish.widget.exercise.common.RecorderBottomBar
import com.youdao.crackingenglish.widget.exercise.common.ScoreBottomBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil
import com.youdao.crackingenglish.widget.exercise.util.addScore
import com.youdao.ydmaterial.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * exerciseId, data and onPageFinishedListener are lateinit, so they must be assigned before
 * setupView, onResume or setResult reads them, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
@SuppressLint("ViewConstructor")
class TranslateDialogPageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {

    /**
     * Set on the first setupRightSpeakerLoading call, so the learner avatar and the Chinese prompt
     * bubble are added only once across retries.
     */
    var hasAppendRightSpeaker: Boolean = false
    /**
     * Becomes true once the learner reveals the key words, and is passed to addScore with every
     * score recorded afterwards.
     */
    private var hasShownKeyWords: Boolean = false

    override lateinit var exerciseId: String
    override lateinit var data: ExercisePage
    override lateinit var onPageFinishedListener: OnPageFinishedListener

    /**
     * False after onStop. startRecord and the beep completion callback return early while it is
     * false, and onStartedRecording stops a recording that began after stop.
     */
    internal var isResumed: Boolean = false

    /**
     * True from onStartedRecording until a final result or an error. A startRecord call while it
     * is true does nothing, and stopRecord only acts when it is set.
     */
    var isRecording: Boolean = false
    /**
     * Reference text from the page detail, sent with the recognized result to the interpret API.
     */
    var sentence: String? = null
    /**
     * Trimmed final recognition, or empty when the recognizer reports the no-speech code, which
     * makes setResult show the none message.
     */
    var userSentence: String? = null
    /**
     * Counts recordings that actually started. playAudio resets it to 0, hasRetry and the retry
     * rule read it, and the error dialog's give-up button forces it to MAX_RECORD_COUNT so the
     * page ends.
     */
    var recordCount: Int = 0
    var showText: Boolean = false

    /**
     * perform plays the prompt in STATUS_PLAY_VOICE and records in STATUS_RECORD. In STATUS_FINISH
     * it does nothing, and onResume skips everything.
     */
    private val STATUS_PLAY_VOICE = 0
    private val STATUS_RECORD = 2
    private val STATUS_FINISH = 1

    var status = STATUS_PLAY_VOICE
    val MAX_RECORD_COUNT = 2

    /**
     * Prompt bubble object from detail.segment. It supplies the speaker, image, text and audio for
     * setupView and the prompt audio for playAudio.
     */
    private var segment: JsonObject? = null

    /**
     * When HintManager.put returns true for this page type, the instruction audio plays and a hint
     * dialog opens, and perform waits for the dialog to close. Otherwise perform runs at once.
     */
    override fun onResume() {
        isResumed = true
        if (status != STATUS_FINISH) {
            if (HintManager.put(data.pageTypeId)) {
                Pronouncer.play(AudioUri.TRANSLATE_THE_SENTENCE, null)
                val title = resources.getString(R.string.translate_dialog)
                RepeatHintDialog.show(context, title, DialogInterface.OnDismissListener { perform() })
            } else {
                perform()
            }
        }
    }

    /**
     * status is left unchanged, so the next onResume restarts the same phase: the prompt audio
     * again, or a new recording.
     */
    override fun onStop() {
        isResumed = false
        Pronouncer.stopAll()
        stopRecord()
    }

    private fun perform() {
        when {
            status == STATUS_PLAY_VOICE -> playAudio()
            status == STATUS_RECORD -> startRecord()
        }
    }

    /**
     * Resetting recordCount means replaying the prompt starts the attempts over. A missing or
     * empty audio URL skips straight to recording.
     */
    private fun playAudio() {
        status = STATUS_PLAY_VOICE
        recordCount = 0

        val audioUrl = MediaManager.getInstance()
                .localOrOnline(segment?.get(KEY_AUDIO_URL)?.asStringOrNull())
        val uri = if (audioUrl.isNullOrEmpty()) null else Uri.parse(audioUrl)
        if (uri == null) {
            startRecord()
        } else {
            // Recording starts from this completion only when Pronouncer.isLastUri() is true.
            Pronouncer.play(uri, MediaPlayer.OnCompletionListener { completionPlayer ->
                if (Pronouncer.isLastUri()) {
                    startRecord()
                }
            })
        }
    }

    /**
     * Plays the beep and starts the recognizer after its delayed completion, if the page is still
     * resumed. The loading bubble is set up right away, before the beep ends.
     */
    protected fun startRecord() {
        if (!isResumed) {
            return
        }
        if (isRecording) {
            return
        }
        status = STATUS_RECORD
        Pronouncer.play(AudioUri.DI, DelayMediaCompletionListener(MediaPlayer.OnCompletionListener {
            if (!isResumed) {
                return@OnCompletionListener
            }
            XunFeiSpeechRecognizer.getInstance().start(object : SpeechRecognizerListener {
                override fun onVolumeChanged(volume: Float) {
                    // Scales recognizer volume to a percent for the bar, e.g. 0.42 becomes 42.
                    // toInt truncates, so 0.429 also becomes 42.
                    val volumePercent = (volume * 100).toInt()
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setVolume(volumePercent)
                }

                override fun onStartedRecording() {
                    isRecording = true
                    // Counted here rather than in startRecord, so a beep that completes after
                    // onStop does not use up an attempt.
                    recordCount++
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showWave()
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                    // onStop may run while the recognizer is starting. Stopping here keeps a
                    // paused page from continuing to record.
                    if (!isResumed) {
                        stopRecord()
                    }
                }

                @SuppressLint("RxLeakedSubscription", "CheckResult")
                override fun onSuccess(result: String?, isLast: Boolean) {
                    // Partial results are ignored, and only the final one is scored.
                    if (!isLast) {
                        return
                    }
                    isRecording = false
                    userSentence = result?.trim()
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showLoading()
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()

                    // semantic_key is split on '*' and empty pieces are dropped, e.g. "a**b*"
                    // gives ["a", "b"]. The list is sent as the JSON words array.
                    val semanticKey = data.detail?.get(KEY_SEMANTIC_KEY)?.asStringOrNull() ?: ""
                    val elements = ArrayList<String>()
                    for (element in semanticKey.split("*")) {
                        if (!element.isEmpty()) {
                            elements.add(element)
                        }
                    }
                    val requestParam = JsonObject()
                    requestParam.add(KEY_WORDS, GsonInstance.get().toJsonTree(elements))
                    // The request runs on the io scheduler and delivers on the main thread. A
                    // response that is not ok is thrown as BadResponseException inside the success
                    // consumer, which RxJava routes to the error consumer. Both failures therefore
                    // show the retry dialog.
                    ApiServiceProviders.of()
                            .get<NlpApiService>(NlpApiService::class.java)
                            .getInterpretResult(result ?: "", requestParam.toString(), sentence ?: "")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<InterpretResult> { interpretResult ->
                                if (!interpretResult.isOk()) {
                                    throw BadResponseException(interpretResult)
                                }
                                setResult(interpretResult.analysis.score)
                            }, Consumer<Throwable> { e ->
                                showErrorDialog(null)
                                context?.let { LoginChecker.checkLogin(it, e) }
                            })
                }

                override fun onError(error: SpeechError) {
                    isRecording = false
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()
                    // This code is treated as an empty answer scored 0, which goes through the
                    // normal retry rule in setResult. Any other error shows its description in the
                    // error dialog.
                    if (error.errorCode == 10118) {//没有识别到说话
                        userSentence = ""
                        setResult(0)
                    } else {
                        showErrorDialog(error.errorDescription)
                    }
                    Timber.d(error)
                }

                override fun onFinishedRecording() {
                }

            })
        }))
        setupRightSpeakerLoading()
    }

    /**
     * Both branches offer the same two actions. One retries recording. The other gives up by
     * setting recordCount to MAX_RECORD_COUNT and scoring 0, which makes setResult finish the
     * page. The second branch only adds the recognizer's message.
     */
    internal fun showErrorDialog(message: String?) {
        if (message == null) {
            ErrorHintDialog.show(context,
                    DialogInterface.OnClickListener { dialog, which ->
                        startRecord()
                        dialog.dismiss()
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        recordCount = MAX_RECORD_COUNT
                        setResult(0)
                        dialog.dismiss()
                    })
        } else {
            ErrorHintDialog.show(context, message,
                    DialogInterface.OnClickListener { dialog, which ->
                        startRecord()
                        dialog.dismiss()
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        recordCount = MAX_RECORD_COUNT
                        setResult(0)
                        dialog.dismiss()
                    })
        }
    }

    /**
     * addScore runs first, so every attempt is stored, including a forced zero. When
     * isEvaluationMode is true, the page ends right after with no retry or feedback.
     */
    internal fun setResult(hundredMarkScore: Int) {
        val exerciseResult = ResultManager.exercise(exerciseId)
        val pageId = data.pageId!!
        val resultType = exerciseResult.addScore(pageId, data.score, hundredMarkScore, hasRetry(), hasShownKeyWords)

        if (isEvaluationMode) {
            onPageFinished()
            return
        }

        // A score below PASS_SCORE with attempts left shows the score, waits 2000 ms and records
        // again. With MAX_RECORD_COUNT 2, a failing first attempt (recordCount 1) retries, and the
        // second attempt (recordCount 2) always ends the page.
        if (resultType < 1 && recordCount < MAX_RECORD_COUNT) {
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar)
                    .showScore(hundredMarkScore, object : ScoreBottomBar.Callback {
                        override fun onFinished() {
                            // The 2000 ms wait is timed on the main thread because it touches
                            // views. The empty error consumer ignores failures.
                            Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                    .subscribe(Consumer<Long> {
                                        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                                        startRecord()
                                    }, Functions.emptyConsumer())

                        }
                    })
            return
        } else {
            // Replaces the loading icon in the learner bubble with the recognized text. When
            // nothing was heard it shows the none message on the red background instead.
            val resultView = getResultView()
            loadingAnimation?.stop()
            resultView.findViewById<ImageView>(R.id.right_text_loading_view).visibility = View.GONE
            resultView.findViewById<TextView>(R.id.right_text_hint_view).setText(R.string.recognize_result)
            resultView.findViewById<TextView>(R.id.right_text_hint_view).visibility = View.VISIBLE
            resultView.findViewById<TextView>(R.id.right_text_view).visibility = View.VISIBLE
            if (userSentence.isNullOrBlank()) {
                resultView.findViewById<TextView>(R.id.right_text_view).setText(R.string.recognize_result_none)
                resultView.setBackgroundResource(R.drawable.bg_dialog_content_rect_right_red)
            } else {
                resultView.findViewById<TextView>(R.id.right_text_view).setText(userSentence)
                resultView.setBackgroundResource(R.drawable.bg_dialog_content_rect_right)
            }

            // The reference translation bubble is added only when the page detail has text.
            val text = data.detail?.get(KEY_TEXT)?.asStringOrNull()
            if (text != null) {
                val layoutInflater = LayoutInflater.from(context)
                val referenceTranslationView = inflateChild(layoutInflater, R.layout.view_dialog_text_right, Utils.dip2px(context, 16f))
                referenceTranslationView.findViewById<TextView>(R.id.right_text_hint_view).setText(R.string.reference_translation)
                referenceTranslationView.findViewById<TextView>(R.id.right_text_view).setText(text)
                referenceTranslationView.findViewById<TextView>(R.id.right_text_hint_view).visibility = View.VISIBLE
                referenceTranslationView.findViewById<TextView>(R.id.right_text_view).visibility = View.VISIBLE
            }

            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScoreAndNext(hundredMarkScore)

            // PronounceView gets the page detail's audio URL, not the segment's, along with
            // SpeechConfiguration.VOICE_TEMP_FILE.
            findViewById<PronounceView>(R.id.pronounce_view).setData(MediaManager.getInstance().localOrOnline(data.detail?.get(KEY_AUDIO_URL)?.asStringOrNull()), SpeechConfiguration.VOICE_TEMP_FILE)
            findViewById<PronounceView>(R.id.pronounce_view).visibility = View.VISIBLE

            findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).showAnalysisHint()

            ResultUtil.playAnalysisAudioWithResult(data, resultType)

            scrollToEnd()

            // Marking the page finished makes later onResume calls skip perform.
            status = STATUS_FINISH
        }
    }

    /**
     * Does nothing unless a recording has started, so calling it from onStop or on a bar tap while
     * idle is harmless.
     */
    protected fun stopRecord() {
        if (isRecording) {
            XunFeiSpeechRecognizer.getInstance().stopListening()
        }
    }

    /**
     * Reads the detail fields, adds prompt bubbles in order (speaker, optional image, then text or
     * audio), wires both bottom bars and configures the analysis view.
     */
    override fun setupView() {
        segment = data.detail?.get(KEY_SEGMENT)?.asJsonObjectOrNull()
        showText = data.detail?.get(KEY_SHOW_TEXT)?.asIntOrNull() == 1
        sentence = data.detail?.get(KEY_TEXT)?.asStringOrNull()

        segment?.let {
            val margin = Utils.dip2px(context, 16f)
            val requestManager: RequestManager
            try {
                requestManager = Glide.with(context)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            val layoutInflater = LayoutInflater.from(context)

            val leftSpeaker = inflateChild(layoutInflater, R.layout.view_dialog_speaker_left, margin)
            val speakerUrl = it[KEY_SPEAKER_URL]?.asStringOrNull() ?: ""
            requestManager
                .load(speakerUrl)
                .into(leftSpeaker.findViewById<CircleImageView>(R.id.icon_view))
            leftSpeaker.findViewById<TextView>(R.id.text_view).text = it[KEY_SPEAKER]?.asStringOrNull()

            val imageUrl = it[KEY_IMAGE_URL]?.asStringOrNull()
            if (!imageUrl.isNullOrEmpty()) {
                val imageLayout = inflateChild(layoutInflater, R.layout.view_dialog_image_left, margin)
                requestManager
                    .load(imageUrl)
                    .into(imageLayout.findViewById<ImageView>(R.id.image_view))
            }

            val audioUrl = it[KEY_AUDIO_URL]?.asStringOrNull()
            val text = it[KEY_TEXT]?.asStringOrNull()
            var textShown = false
            if (!text.isNullOrEmpty()) {
                // The text bubble appears when showText is 1, or when the segment has neither an
                // image nor audio to show instead. For example, text with audio and showText 0
                // shows the audio bubble only.
                if (showText || (imageUrl.isNullOrEmpty() && audioUrl.isNullOrEmpty())) {
                    inflateChild(layoutInflater, R.layout.view_dialog_text_left, margin)
                            .findViewById<TextView>(R.id.left_text_view).text = text
                    textShown = true
                }
            }
            // The audio bubble is shown only when the text bubble is not
            if (!textShown && !audioUrl.isNullOrEmpty()) {
                inflateChild(layoutInflater, R.layout.view_dialog_audio_left, margin)
            }

        }
        // Next on the score bar ends the page through the listener.
        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener(View.OnClickListener {
            onPageFinished()
        })
        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setOnClickListener(View.OnClickListener {
            // isFastClick filters rapid taps, so a quick double tap on the recorder bar calls
            // stopRecord only once.
            if (!com.youdao.crackingenglish.common.util.Utils.isFastClick()) {
                stopRecord()
            }
        })

        setupAnalysis()
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this, data)
    }

    private var resultView: View? = null
    private var loadingAnimation: YoYo.YoYoString? = null

    /**
     * Inflated once and reused, so each attempt updates the same learner bubble instead of adding
     * another.
     */
    private fun getResultView(): View {
        if (resultView == null) {
            val layoutInflater = LayoutInflater.from(context)
            resultView = inflateChild(layoutInflater, R.layout.view_dialog_text_right, Utils.dip2px(context, 16f))
        }
        return resultView!!
    }

    private fun setupRightSpeakerIcon() {
        val layoutInflater = LayoutInflater.from(context)
        // The layout root is cast to ImageView. A female user gets the girl avatar, and other
        // users keep the layout's own image.
        val imageView = inflateChild(layoutInflater, R.layout.view_dialog_speaker_right, Utils.dip2px(context, 40f)) as ImageView
        val user = User.getInstance()
        if (user.gender == Gender.FEMALE) {
            imageView.setImageResource(R.drawable.ex_girl_default_pic)
        }
    }

    /**
     * The first call adds the learner avatar and the Chinese prompt, with a key words button when
     * text_key is set. Every call then resets the result bubble to a pulsing loading icon.
     */
    private fun setupRightSpeakerLoading() {
        if (!hasAppendRightSpeaker) {
            hasAppendRightSpeaker = true
            setupRightSpeakerIcon()
            val layoutInflater = LayoutInflater.from(context)
            val margin = Utils.dip2px(context, 16f)

            val view = inflateChild(layoutInflater, R.layout.view_dialog_translate_hint_text, margin)
            val text = data.detail?.get(KEY_TEXT_CH)?.asStringOrNull()
            view.findViewById<TextView>(R.id.translate_text_view).text = text

            val textKey = data.detail?.get(KEY_TEXT_KEY)?.asStringOrNull()
            if (textKey.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.keyword_button).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.keyword_button).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(object: View.OnClickListener {
                        override fun onClick(keywordView: View) {
                            // The button works once: it turns into the key words with "***"
                            // replaced by spaces, e.g. "how***are" becomes "how are", and marks
                            // hasShownKeyWords for scoring.
                            keywordView.isClickable = false
                            keywordView.setOnClickListener(null)
                            (keywordView as TextView).text = textKey?.replace("***", " ")
                            hasShownKeyWords = true
                        }
                    })
                }
            }
        }
        getResultView().findViewById<TextView>(R.id.right_text_hint_view).visibility = View.GONE
        getResultView().findViewById<TextView>(R.id.right_text_view).visibility = View.GONE
        getResultView().findViewById<ImageView>(R.id.right_text_loading_view).visibility = View.VISIBLE
        // The previous animation is stopped first, so retries do not stack infinitely repeating
        // animations.
        loadingAnimation?.stop()
        loadingAnimation = YoYo.with(Techniques.FadeIn).repeatMode(ValueAnimator.REVERSE).repeat(ValueAnimator.INFINITE)
                .interpolate(AccelerateDecelerateInterpolator()).playOn(findViewById<ImageView>(R.id.right_text_loading_view))
    }

    /**
     * Inflates with the content LinearLayout as parent so the layout params match, then attaches
     * the view manually. A margin of 0 keeps the layout's own top margin. Every added bubble
     * scrolls the list to the bottom.
     */
    private fun inflateChild(layoutInflater: LayoutInflater, layoutId: Int, margin: Int): View {
        val layout = layoutInflater.inflate(layoutId, findViewById<LinearLayout>(R.id.content), false)
        findViewById<LinearLayout>(R.id.content).addView(layout)
        if (margin != 0) {
            val layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = margin
        }
        scrollToEnd()
        return layout
    }

    /**
     * The 150 ms delay lets the newly added child be laid out before fullScroll moves to the
     * bottom.
     */
    private fun scrollToEnd() {
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).postDelayed(object: Runnable {
            override fun run() {
                findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).fullScroll(View.FOCUS_DOWN)
            }
        }, 150)
    }

    /**
     * Gives the analysis view the page data and links it to its hint view. The later
     * setBottomPadding call replaces the earlier value.
     */
    private fun setupAnalysis() {
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setData(data)
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).attachHintView(findViewById<AnalysisHintView>(R.id.analysis_hint_view))
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setBottomPadding(Utils.dip2px(context, 168f))
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setBottomPadding(Math.round(resources.getDimension(R.dimen.exercise_common_bottom_padding)))
    }

    /**
     * True from the second started recording on, e.g. recordCount 2.
     */
    private fun hasRetry(): Boolean {
        return recordCount > 1
    }

    companion object {

        /**
         * JSON keys read from the page detail and its segment object. KEY_WORDS names the array in
         * the interpret request.
         */
        private const val KEY_AUDIO_URL = "audioUrl"
        private const val KEY_TEXT = "text"
        private const val KEY_IMAGE_URL = "imageUrl"
        private const val KEY_SPEAKER_URL = "speakerUrl"
        private const val KEY_SPEAKER = "speaker"

        private const val KEY_TEXT_CH = "text_ch"
        private const val KEY_TEXT_KEY = "text_key"
        private const val KEY_SEMANTIC_KEY = "semantic_key"
        private const val KEY_SHOW_TEXT = "showText"
        private const val KEY_SEGMENT = "segment"

        private const val KEY_WORDS = "words"
    }

}
