/*
 * Runs a repeat-after-me sentence exercise page: it plays the segment's audio, plays a prompt
 * tone, records and grades the learner's speech, colors each recognized word, and records the
 * score. The status field drives perform(), moving from playing the voice to recording to
 * finished, and onResume resumes from whatever status is stored. The isResumed flag is checked in
 * every asynchronous callback, so recording does not start or continue after onStop. setupView
 * reads data and fills segment, which later supplies the audio, the image and the reference text
 * for grading. setResult uses recordCount and MAX_RECORD_COUNT to choose between another attempt
 * and the final result, and evaluation mode finishes the page at once.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.google.gson.JsonObject
import com.tt.listener.OnRecordListener
import com.tt.setting.RecordSetting
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.DelayMediaCompletionListener
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.AudioUri
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.grade.GradeRecordManager
import com.youdao.crackingenglish.common.util.HintManager
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.dialog.ErrorHintDialog
import com.youdao.crackingenglish.dialog.RepeatHintDialog
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.common.ScoreBottomBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.util.PASS_SCORE
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil
import com.youdao.crackingenglish.widget.exercise.util.addOralScore
import com.youdao.crackingenglish.widget.exercise.util.addScore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import kotlinx.android.synthetic.main.view_repeat_sentence_page.view.*

import org.json.JSONObject

import java.util.concurrent.TimeUnit

/**
 * 跟读句子页
 */
class RepeatSentencePageView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {

    override lateinit var onPageFinishedListener: OnPageFinishedListener
    /**
     * A finished page does nothing on resume. When HintManager.put returns true, the guide audio
     * plays and perform runs only after the dialog is dismissed; otherwise perform runs at once.
     */
    override fun onResume() {
        isResumed = true
        if(status!= STATUS_FINISH){
            //显示指引
            if (HintManager.put(data.pageTypeId)) {
                Pronouncer.play(AudioUri.REPEAT_THE_SENTENCE, null)
                RepeatHintDialog.show(context, resources.getString(R.string.repeat_hint_title_sentence), DialogInterface.OnDismissListener {
                    perform()
                })
            } else {
                perform()
            }
        }
    }

    /**
     * isResumed is cleared before stopping, so callbacks that arrive later, such as the tone
     * completion or onRecordStart, see the page as gone and abort.
     */
    override fun onStop() {
        isResumed = false
        Pronouncer.stopAll()
        stopRecord()
    }

    /**
     * 执行页面逻辑
     */
    private fun perform() {
        // Resumes from the stored status: STATUS_PLAY_VOICE replays the audio, STATUS_RECORD
        // starts a new recording, and STATUS_FINISH does nothing.
        if (status == STATUS_PLAY_VOICE) {
            playAudio()
        } else if (status == STATUS_RECORD) {
            startRecord()
        }
    }

    /**
     * 播放音频
     */
    private fun playAudio() {
        status = STATUS_PLAY_VOICE
        // Resetting the count here makes the retry limit and hasRetry apply anew each time the
        // sentence audio is played.
        recordCount = 0
        val audioPath = segment?.get("audioUrl")?.asStringOrNull()
        val audioUrl = MediaManager.getInstance().localOrOnline(audioPath)
        val uri = if (audioUrl.isNullOrEmpty()) null else Uri.parse(audioUrl)
        // A missing or empty audio path skips playback and goes straight to recording.
        if (uri == null) {
            startRecord()
        } else {
            Pronouncer.play(uri, MediaPlayer.OnCompletionListener {
                // Recording starts only when Pronouncer.isLastUri() is true at completion time.
                if (Pronouncer.isLastUri()) {
                    startRecord()
                }
            })
        }
    }

    /**
     * 播放提示音，开始录音
     */
    protected fun startRecord() {
        // isResumed blocks recording on a hidden page; isRecording stops a second session from
        // overlapping one already running, for example when onResume calls perform again
        // mid-recording.
        if (isResumed.not()) {
            return
        }
        if (isRecording) {
            return
        }
        status = STATUS_RECORD
        // The DI prompt tone plays first, and isResumed is checked again in its completion because
        // the page may be stopped while the tone plays.
        Pronouncer.play(AudioUri.DI, DelayMediaCompletionListener(MediaPlayer.OnCompletionListener {
            if (isResumed.not()) {
                return@OnCompletionListener
            }
            GradeRecordManager.INSTANCE.startRecord(getRecordSettings(), object : OnRecordListener {
                override fun onRecordStart() {
                    isRecording = true
                    // The count rises only when the engine actually starts, so a recording that
                    // never starts uses no attempt.
                    recordCount++
                    recorder_bottom_bar.showWave()
                    score_bottom_bar.hide()
                    // If onStop ran before this callback, its stopRecord did nothing because
                    // isRecording was still false; stopping here ends that orphaned session.
                    if (isResumed.not()) {
                        //录音启动前已经切走页面 无需继续录音
                        stopRecord()
                    }
                }

                override fun onRecording(vadStatus: Int, soundIntensity: Int) {
                    recorder_bottom_bar.setVolume(soundIntensity)

                    // GradeRecordManager decides when to end automatically, so the learner does
                    // not need to tap the bar.
                    if (GradeRecordManager.INSTANCE.shouldStopRecording()) {
                        stopRecord()
                    }
                }

                override fun onRecordEnd(result: String?) {
                    isRecording = false
                    recorder_bottom_bar.hide()
                    score_bottom_bar.hide()
                    recorder_bottom_bar.hide()
                    //显示识别结果
                    if (result.isNullOrEmpty().not()) {
                        val eval = JSONObject(result)
                        val errId = eval.optInt("errId", 0)
                        var evalScore = -1
                        var evalResult: JSONObject? = null
                        // A non-zero errId or a missing overall score leaves evalScore at -1,
                        // which leads to the error dialog instead of a score.
                        if (errId == 0) {
                            evalResult = eval.getJSONObject("result")
                            evalScore = evalResult.optInt("overall", -1)
                        }

                        if (evalScore >= 0) {
                            title.text = resources.getText(R.string.recognize_result)
                            val words = evalResult?.getJSONArray("words")
                            summary.text = ""
                            val wordLength = words?.length() ?: 0
                            // The reference sentence in summary is replaced by the recognized
                            // words, separated by single spaces with none after the last. Each
                            // word is colored by its own overall score: below PASS_SCORE gets
                            // wrongColor, otherwise rightColor.
                            for (i in 0 until wordLength) {
                                val word = words!!.getJSONObject(i)
                                val scores = word.getJSONObject("scores")
                                val text = word.getString("word")
                                val wordScore = scores.getInt("overall")
                                val spannable = SpannableStringBuilder(text)
                                if (wordScore < PASS_SCORE) {
                                    spannable.setSpan(ForegroundColorSpan(wrongColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                } else {
                                    spannable.setSpan(ForegroundColorSpan(rightColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                                summary.append(spannable)
                                if (i != wordLength - 1) {
                                    summary.append(" ")
                                }

                            }
                            // Both views become visible even when showText hid the sentence at
                            // setup.
                            title.visibility = View.VISIBLE
                            summary.visibility = View.VISIBLE

                            // In evaluation mode the full result JSON is also stored as the oral
                            // score before setResult finishes the page.
                            if (isEvaluationMode) {
                                ResultManager.exercise(exerciseId).addOralScore(data.pageId!!, evalResult)
                            }

                            setResult(evalScore)
                        } else {
                            // The first button records again. The second gives up: recordCount is
                            // set to MAX_RECORD_COUNT so that setResult(0) takes its final branch
                            // instead of offering a retry.
                            ErrorHintDialog.show(context, DialogInterface.OnClickListener { dialogInterface, _ ->
                                startRecord()
                                dialogInterface.dismiss()
                            }, DialogInterface.OnClickListener { dialogInterface, _ ->
                                status = STATUS_FINISH
                                recordCount = MAX_RECORD_COUNT
                                setResult(0)
                                dialogInterface.dismiss()
                            })
                        }
                    }
                }
            })
        }))
    }

    /**
     * Acts only while a session is active. It shows a loading state while the engine finishes, and
     * onRecordEnd then receives the result.
     */
    protected fun stopRecord() {
        if (isRecording) {
            recorder_bottom_bar.showLoading()
            score_bottom_bar.hide()
            GradeRecordManager.INSTANCE.stopRecord()
        }
    }

    /**
     * True from the second started recording onward; it is passed to addScore.
     */
    private fun hasRetry(): Boolean {
        return recordCount > 1
    }

    private fun setResult(hundredMarkScore: Int){
        // addScore returns the result type; a value below 1 makes the page eligible for another
        // attempt.
        val resultType = ResultManager.exercise(exerciseId).addScore(data.pageId!!, data.score, hundredMarkScore, hasRetry())
        //评测模式则直接结束本页
        if (isEvaluationMode) {
            onPageFinished()
            return
        }
        // Allows one more attempt only below PASS_SCORE. With MAX_RECORD_COUNT 2, a failing first
        // attempt retries after the score is shown plus 2 seconds; the second attempt always lands
        // in the else branch, whatever its score.
        if (resultType < 1 && recordCount < MAX_RECORD_COUNT) {
            //激活再次作答流程
            score_bottom_bar.showScore(hundredMarkScore, object : ScoreBottomBar.Callback {
                override fun onFinished() {
                    // Waits 2 seconds on the main thread after the score display finishes. If the
                    // page is left during the wait, startRecord returns at its isResumed check.
                    Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Long> {
                                score_bottom_bar.hide()

                                startRecord()
                            }, Functions.emptyConsumer())
                }
            })
        } else {
            score_bottom_bar.showScoreAndNext(hundredMarkScore)
            ResultUtil.playAnalysisAudioWithResult(data, resultType)
            analysis_scroll_view.showAnalysisHint()
            // Lets the learner compare the original audio with the file from the last recording.
            pronounce_view.setData(MediaManager.getInstance().localOrOnline(segment?.get("audioUrl")?.asStringOrNull()), GradeRecordManager.INSTANCE.getLastRecordFile()?.path)
            pronounce_view.visibility = View.VISIBLE
            Techniques.FadeIn.animator.setDuration(Consts.SHORT_ANIM_DURATION).setTarget(pronounce_view).start()
            // With STATUS_FINISH, later onResume calls skip playback and recording.
            status = STATUS_FINISH
        }
    }
    protected fun getRecordSettings(): RecordSetting {
        val text = segment?.get("text")?.asStringOrNull().orEmpty()
        // Uses sentence evaluation against the segment text, or an empty string if the text is
        // absent. Sound intensity is requested so onRecording can drive the volume display.
        val setting = RecordSetting("sent.eval", text)
        setting.setNeedAttachAudioUrlInResult(true)
        setting.setNeedSoundIntensity(true)
        return setting
    }

    override fun setupView() {
        segment = data.detail?.get("segment")?.asJsonObjectOrNull()
        val show = data.detail?.get("showText")?.asIntOrNull()
        // The text is shown only when showText equals 1. Otherwise the views are INVISIBLE, so
        // they keep their layout space for the recognition result.
        showText = (show == 1)
        segment?.run {
            title.text = resources.getString(R.string.please_repeat)
            summary.text = this["text"]?.asStringOrNull()

            if (showText) {
                title.visibility = View.VISIBLE
                summary.visibility = View.VISIBLE
            } else {
                title.visibility = View.INVISIBLE
                summary.visibility = View.INVISIBLE
            }
        }
        loadImage()
        score_bottom_bar.setOnNextClickListener(View.OnClickListener {
            onPageFinished()
        })

        // Tapping the recorder bar ends the recording early; quick repeated taps are ignored.
        recorder_bottom_bar.setOnClickListener(View.OnClickListener {
            if (Utils.isFastClick()) {
                return@OnClickListener
            }
            stopRecord()
        })

        //解析
        setupAnalysis()
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this, data)
    }


    private fun setupAnalysis() {
        analysis_scroll_view.setData(data)
        analysis_scroll_view.attachHintView(analysis_hint_view)
        analysis_scroll_view.setBottomPadding(Math.round(resources.getDimension(R.dimen.exercise_common_bottom_padding)))
    }

    /**
     * A non-empty path shows the image, and an empty path hides it with GONE. The title margin is
     * switched only when the image's visibility actually changes.
     */
    private fun loadImage() {
        val imageUrl = segment?.get("imageUrl")?.asStringOrNull()
        val path = MediaManager.getInstance().localOrOnline(imageUrl)
        if (TextUtils.isEmpty(path).not()) {
            if (image.visibility != View.VISIBLE) {
                image.visibility = View.VISIBLE
                setTitleMargin(R.dimen.exercise_page_word_title_margin_with_image)
            }
            try {
                Glide.with(context).load(path).into(image)
            } catch (e: Exception) {

            }
        } else {
            if (image.visibility != View.GONE) {
                image.visibility = View.VISIBLE
                setTitleMargin(R.dimen.exercise_page_word_title_margin_without_image)
            }
            image.visibility = View.GONE
        }
    }

    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    private var segment: JsonObject? = null
    var showText: Boolean = false
    var isRecording: Boolean = false
    /**
     * The status codes are 0 for playing the voice, 1 for finished and 2 for recording. The
     * initial status makes the first perform play the audio.
     */
    private var STATUS_PLAY_VOICE = 0
    private val STATUS_FINISH = 1
    private val STATUS_RECORD = 2
    var status = STATUS_PLAY_VOICE

    private fun setTitleMargin(dimenRes: Int){
        val layoutParams = title.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = resources.getDimensionPixelSize(dimenRes)
        title.layoutParams = title.layoutParams
    }

    /**
     * Both colors are resolved on first use, when recognition results are colored.
     */
    private val rightColor by lazy {
        resources.getColor(R.color.choice_text_right)
    }

    private val wrongColor by lazy {
        resources.getColor(R.color.choice_text_wrong)
    }

    var recordCount = 0
    /**
     * Allows at most two started recordings per playback of the sentence before the final result
     * is shown.
     */
    val MAX_RECORD_COUNT = 2
    /**
     * Stays false until onResume runs, so no recording can start before the page is shown.
     */
    private var isResumed = false
}
