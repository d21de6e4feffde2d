/*
 * Runs a spoken translation exercise page: it shows a Chinese prompt, plays the page audio,
 * records the learner's spoken English, has a remote NLP service score it against the reference
 * sentence and key words, and then shows the score and the analysis. status moves from
 * STATUS_PLAY_VOICE to STATUS_RECORD to STATUS_FINISH. onResume uses status to pick up where the
 * page left off, while onStop halts audio and listening. data, exerciseId and
 * onPageFinishedListener must be set before setupView or onResume runs, and setupView fills
 * sentence, which scoring and the result screen read. Each score goes through setResult, which
 * records it and then either retries once or shows the final result.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.google.gson.JsonObject
import com.iflytek.cloud.SpeechError
import com.makeramen.roundedimageview.RoundedImageView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.DelayMediaCompletionListener
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.AudioUri
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.common.util.HintManager
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.dialog.ErrorHintDialog
import com.youdao.crackingenglish.dialog.RepeatHintDialog
import com.youdao.crackingenglish.model.lesson.ExercisePage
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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import timber.log.Timber

class TranslateSentencePageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {
    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    /**
     * Set once the learner reveals the key words, and passed to addScore with each score.
     */
    private var hasShownKeyWords = false

    override lateinit var onPageFinishedListener: OnPageFinishedListener

    /**
     * Page phases held in status. perform acts only on STATUS_PLAY_VOICE and STATUS_RECORD, so a
     * finished page stays still on resume.
     */
    private var STATUS_PLAY_VOICE: Int = 0
    private val STATUS_FINISH = 1
    private val STATUS_RECORD = 2

    var status: Int = STATUS_PLAY_VOICE

    /**
     * isRecording turns true once the recognizer reports it has started, and stopRecord calls
     * stopListening only when it is set. isResumed gates each step that would start audio or
     * recording.
     */
    var isRecording = false
    var isResumed = false

    override fun onResume() {
        isResumed = true
        if (status != STATUS_FINISH) {
            // When HintManager.put returns true, the translate prompt plays and a hint dialog
            // opens, and the exercise starts only when that dialog is dismissed; otherwise it
            // starts at once.
            if (HintManager.put(data.pageTypeId)) {
                Pronouncer.play(AudioUri.TRANSLATE_THE_SENTENCE, null)
                RepeatHintDialog.show(context, resources.getString(R.string.translate_hint_title), DialogInterface.OnDismissListener { perform() })
            } else {
                perform()
            }
        }
    }

    override fun onStop() {
        isResumed = false
        stopRecord()
    }

    /**
     * Counts recording sessions started since playAudio reset it: 1 is the first attempt and 2 the
     * retry. It is read by hasRetry and setResult.
     */
    var recordCount = 0

    private fun perform() {
        if (status == STATUS_PLAY_VOICE) {
            playAudio()
        } else if (status == STATUS_RECORD) {
            startRecord()
        }
    }

    private fun playAudio() {
        status = STATUS_PLAY_VOICE
        // Resetting here makes a fresh play-through start again at attempt one.
        recordCount = 0
        val audioUrl = MediaManager.getInstance().localOrOnline(data.detail?.get("audioUrl")?.asStringOrNull())
        val audioUri = if (!audioUrl.isNullOrEmpty()) Uri.parse(audioUrl) else null
        // Recording starts after playback only if Pronouncer reports the finished sound as its
        // last uri.
        val completionListener = MediaPlayer.OnCompletionListener {
            if (Pronouncer.isLastUri()) {
                startRecord()
            }
        }
        // With no audio url the page goes straight to recording.
        if (audioUri == null) {
            this.startRecord()
        } else {
            Pronouncer.play(audioUri, completionListener)
        }
    }

    protected fun startRecord() {
        // status is set before the isResumed check, so a paused page still resumes into recording
        // when onResume calls perform.
        status = STATUS_RECORD
        if (!isResumed) {
            return;
        }
        // A short cue sound plays first. The recognizer starts from the cue's completion callback,
        // and only if the page is still resumed by then.
        Pronouncer.play(AudioUri.DI, DelayMediaCompletionListener(MediaPlayer.OnCompletionListener {
            if (isResumed) {
                XunFeiSpeechRecognizer.getInstance().start(object : SpeechRecognizerListener {
                    override fun onStartedRecording() {
                        isRecording = true
                        // Counted only when recording really starts, so a cue that ends while
                        // paused does not use up an attempt.
                        recordCount++
                        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showWave()
                        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                        // The page may have been paused while the recognizer was starting, so in
                        // that case recording is stopped at once.
                        if (!isResumed) {
                            stopRecord()
                        }
                    }

                    override fun onFinishedRecording() {
                    }

                    override fun onVolumeChanged(volume: Float) {
                        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setVolume((volume * 100).toInt())
                    }

                    @SuppressLint("RxLeakedSubscription", "CheckResult")
                    override fun onSuccess(result: String?, isLast: Boolean) {
                        // Only the final result is scored; partial results are ignored.
                        if (isLast) {
                            userSentence = result?.trim()
                            findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showLoading()
                            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                            findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()
                            // semantic_key holds key words split by '*', with empty pieces
                            // dropped. For example, go*to**school gives [go, to, school]. The
                            // words are sent as a words JSON array, together with the raw result
                            // and the reference sentence.
                            val words = (data.detail?.get("semantic_key")?.asStringOrNull()
                                    ?: "").split("*").filter { it.isNotEmpty() }
                            val wordsObject = JsonObject()
                            wordsObject.add("words", GsonInstance.get().toJsonTree(words))
                            ApiServiceProviders.of()
                                    .get(NlpApiService::class.java)
                                    .getInterpretResult(result ?: "", wordsObject.toString(), sentence
                                            ?: "")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer { result ->
                                        if (!result.isOk()) {
                                            // A non-ok response is thrown so that it lands in the
                                            // error consumer below, which opens the retry dialog
                                            // and lets LoginChecker inspect the failure.
                                            throw BadResponseException(result)
                                        }
                                        // The analysis score is a hundred-mark value passed
                                        // straight to setResult.
                                        setResult(result.analysis.score)
                                    }, Consumer { e ->
                                        showErrorDialog(null)
                                        context?.let {
                                            LoginChecker.checkLogin(it, e)
                                        }
                                    })
                        }
                    }

                    override fun onError(error: SpeechError) {
                        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()
                        // No speech was recognized: finish with an empty answer and no score
                        if (error.errorCode == 10118) {
                            userSentence = ""
                            setResult(0)
                        } else {
                            // For any other recognizer error, the dialog lets the learner record
                            // again or give up.
                            showErrorDialog(error.errorDescription)
                        }
                        Timber.d(error)
                    }

                })
            }
        }))
    }

    /**
     * Reference English sentence taken from the page's text field in setupView. It is sent for
     * scoring and shown on the result screen.
     */
    var sentence: String? = null


    /**
     * OK records again. Cancel sets recordCount to MAX_RECORD_COUNT, so setResult(0) skips the
     * retry branch and shows the final result with a zero score. A null message uses the
     * message-less ErrorHintDialog.show.
     */
    fun showErrorDialog(message: String?) {
        val onOk = DialogInterface.OnClickListener { dialog, which ->
            startRecord()
            dialog.dismiss()
        }
        val onCancel = DialogInterface.OnClickListener { dialog, which ->
            recordCount = MAX_RECORD_COUNT
            setResult(0)
            dialog.dismiss()
        }
        if (message == null) {
            ErrorHintDialog.show(context, onOk, onCancel)
        } else {
            ErrorHintDialog.show(context, message, onOk, onCancel)
        }
    }


    /**
     * Upper bound on attempts, checked in setResult; showErrorDialog's cancel also uses it to
     * force the final result.
     */
    val MAX_RECORD_COUNT = 2

    /**
     * Trimmed final recognition text, or an empty string when no speech was recognized. It is
     * shown as the learner's answer on the result screen.
     */
    var userSentence: String? = null

    /**
     * hundredMarkScore is what the score bar shows. The result type used to decide on a retry comes
     * from addScore, which also takes hasRetry() and hasShownKeyWords. data.pageId must not be null
     * here.
     */
    fun setResult(hundredMarkScore: Int) {
        val exerciseResult = ResultManager.exercise(exerciseId)
        val resultType = exerciseResult.addScore(data.pageId!!, data.score, hundredMarkScore, hasRetry(), hasShownKeyWords)
        // When isEvaluationMode is true, the score is only recorded and the page finishes at once,
        // with no retry and no result screen.
        if (isEvaluationMode) {
            onPageFinished()
            return
        }
        // At most MAX_RECORD_COUNT attempts. After the first attempt (recordCount 1) a result type
        // below 1 leads to a retry. After the second (recordCount 2) the result is always shown.
        if (resultType < 1 && recordCount < MAX_RECORD_COUNT) {
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScore(hundredMarkScore, object : ScoreBottomBar.Callback {
                override fun onFinished() {
                    // After the score bar finishes, the code waits 2000 ms on the main thread,
                    // then hides the bar and records again; status stays STATUS_RECORD during the
                    // wait. For example, if the first attempt gets result type 0 with recordCount
                    // 1, this path runs, and the next attempt raises recordCount to 2.
                    Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                                        startRecord()
                                    },
                                    Functions.emptyConsumer())
                }
            })
        } else {
            findViewById<TextView>(R.id.title).setText(R.string.recognize_result)
            // A blank answer, such as the empty one set when nothing was recognized, shows the
            // none placeholder string instead.
            if (userSentence.isNullOrBlank()) {
                findViewById<TextView>(R.id.summary).setText(R.string.recognize_result_none)
            } else {
                findViewById<TextView>(R.id.summary).text = userSentence
            }
            // The key word controls are hidden on the result screen whether or not they were
            // revealed.
            findViewById<TextView>(R.id.keyword_button).visibility = View.GONE
            findViewById<TextView>(R.id.keyword_title).visibility = View.GONE
            findViewById<TextView>(R.id.keyword_summary).visibility = View.GONE
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScoreAndNext(hundredMarkScore)
            ResultUtil.playAnalysisAudioWithResult(data, resultType)

            // The pronounce view gets the page audio, resolved the same way as in playAudio, along
            // with SpeechConfiguration.VOICE_TEMP_FILE.
            findViewById<PronounceView>(R.id.pronounce_view).setData(MediaManager.getInstance().localOrOnline(data.detail?.get("audioUrl")?.asStringOrNull()), SpeechConfiguration.VOICE_TEMP_FILE)
            fadeIn(findViewById<PronounceView>(R.id.pronounce_view))
            fadeIn(findViewById<TextView>(R.id.title))
            fadeIn(findViewById<TextView>(R.id.summary))
            // The reference block appears only when setupView found a text value; otherwise both
            // of its views are removed from layout.
            if (!TextUtils.isEmpty(sentence)) {
                findViewById<TextView>(R.id.reference_summary).text = sentence
                fadeIn(findViewById<TextView>(R.id.reference_title))
                fadeIn(findViewById<TextView>(R.id.reference_summary))
            } else {
                findViewById<TextView>(R.id.reference_title).visibility = View.GONE
                findViewById<TextView>(R.id.reference_summary).visibility = View.GONE
            }
            findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).showAnalysisHint()
            // STATUS_FINISH makes later onResume calls do nothing, so the page does not replay its
            // audio.
            status = STATUS_FINISH
        }
    }

    /**
     * Makes the view visible, then runs a FadeIn animation lasting Consts.SHORT_ANIM_DURATION on
     * it.
     */
    private fun fadeIn(view: View) {
        view.visibility = View.VISIBLE
        Techniques.FadeIn.animator.setDuration(Consts.SHORT_ANIM_DURATION).setTarget(view).start()
    }

    /**
     * Stops every Pronouncer sound; the recognizer is stopped only when isRecording is set.
     */
    protected fun stopRecord() {
        Pronouncer.stopAll()
        if (isRecording) {
            XunFeiSpeechRecognizer.getInstance().stopListening()
        }
    }

    override fun setupView() {
        data.detail?.apply {
            findViewById<TextView>(R.id.title).text = resources.getString(R.string.please_translate)
            // text_ch fills the prompt, and text becomes the reference sentence.
            findViewById<TextView>(R.id.summary).text = this["text_ch"]?.asStringOrNull()
            sentence = this["text"]?.asStringOrNull()
            val text_key = this["text_key"]?.asStringOrNull()
            if (!text_key.isNullOrEmpty()) {
                findViewById<TextView>(R.id.keyword_button).visibility = View.VISIBLE
                // Key words in text_key are joined by three asterisks, so take***care shows as
                // take care. They stay hidden until the button is tapped.
                findViewById<TextView>(R.id.keyword_summary).text = text_key.replace("***", " ")
                findViewById<TextView>(R.id.keyword_button).setOnClickListener {
                    findViewById<TextView>(R.id.keyword_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.keyword_summary).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.keyword_button).visibility = View.GONE
                    // Revealing the key words is remembered and passed to addScore on every later
                    // score.
                    hasShownKeyWords = true
                }
            }
        }

        loadImage()
        // Next on the score bar ends the page through onPageFinishedListener.
        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener(View.OnClickListener {
            onPageFinished()
        })
        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setOnClickListener(View.OnClickListener {
            // Tapping the recorder bar ends recording early, and Utils.isFastClick filters out
            // quick repeat taps.
            if (!Utils.isFastClick()) {
                stopRecord()
            }
        })

        setupAnalysis()
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this, data)
    }

    private fun setupAnalysis() {
        // The analysis view gets the page data, its hint view and the common bottom padding;
        // setResult later calls showAnalysisHint on it.
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setData(data)
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).attachHintView(findViewById<AnalysisHintView>(R.id.analysis_hint_view))
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setBottomPadding(resources.getDimension(R.dimen.exercise_common_bottom_padding).roundToInt())
    }

    private fun loadImage() {
        val imageUrl = MediaManager.getInstance().localOrOnline(data.detail?.get("imageUrl")?.asStringOrNull())
        // The image view is shown only when the image url resolves to a non-empty value. A Glide
        // exception is printed and the view stays visible.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (findViewById<RoundedImageView>(R.id.image).visibility != View.VISIBLE) {
                findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
            }
            try {
                Glide.with(context).load(imageUrl).into(findViewById<RoundedImageView>(R.id.image))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            if (findViewById<RoundedImageView>(R.id.image).visibility != View.GONE) {
                findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
            }
            findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
        }
    }

    private fun hasRetry(): Boolean {
        // True from the second attempt on, and addScore receives it.
        return recordCount > 1
    }
}
