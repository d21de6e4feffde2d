/*
 * Runs one word-repeating exercise page: it plays the word's audio, records the learner repeating
 * it, grades the recording and then shows a score or an analysis. Control runs from onResume to
 * perform, then to playAudio, then to startRecord, which plays a beep before every recording. The
 * recorder callbacks feed setResult, which either retries after a pause or ends the attempt. The
 * status field remembers which step to resume, isResumed blocks any recording start while the page
 * is stopped, and recordCount caps the attempts at MAX_RECORD_COUNT. The lateinit data, exerciseId
 * and onPageFinishedListener must be assigned before setupView or onResume run.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.makeramen.roundedimageview.RoundedImageView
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
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.dialog.ErrorHintDialog
import com.youdao.crackingenglish.dialog.RepeatHintDialog
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.common.AnalysisHintView
import com.youdao.crackingenglish.widget.exercise.common.AnalysisScrollView
import com.youdao.crackingenglish.widget.exercise.common.PronounceView
import com.youdao.crackingenglish.widget.exercise.common.RecorderBottomBar
import com.youdao.crackingenglish.widget.exercise.common.ScoreBottomBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil
import com.youdao.crackingenglish.widget.exercise.util.addOralScore
import com.youdao.crackingenglish.widget.exercise.util.addScore

import org.json.JSONObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import java.util.concurrent.TimeUnit

import timber.log.Timber

class RepeatWordPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {
    private val STATUS_PLAY_VOICE = 0
    val STATUS_FINISH = 1
    private val STATUS_RECORD = 2
    /**
     * Holds the step that perform resumes; STATUS_FINISH stops onResume from doing anything.
     */
    var status = STATUS_PLAY_VOICE
    var isRecording: Boolean = false
    private var isResumed: Boolean = false
    override lateinit var onPageFinishedListener: OnPageFinishedListener
    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    /**
     * Counts recordings actually started since playAudio; it decides hasRetry and whether
     * setResult offers another attempt.
     */
    var recordCount = 0
    val MAX_RECORD_COUNT = 2

    /**
     * Resuming re-runs the current step. When HintManager.put returns true, the read-the-word
     * prompt plays, and perform waits until the hint dialog is dismissed.
     */
    override fun onResume() {
        isResumed = true
        if (status != STATUS_FINISH) {
            if (HintManager.put(data.pageTypeId)) {
                Pronouncer.play(AudioUri.READ_THE_WORD, null)
                RepeatHintDialog.show(context, DialogInterface.OnDismissListener { perform() })
            } else {
                perform()
            }
        }
    }

    /**
     * isResumed is cleared first so that pending beep and recorder callbacks return early;
     * stopRecord only acts while a recording is running.
     */
    override fun onStop() {
        isResumed = false
        Pronouncer.stopAll()
        stopRecord()
    }

    /**
     * STATUS_FINISH matches no branch, so nothing happens.
     */
    private fun perform() {
        when (status) {
            STATUS_PLAY_VOICE -> playAudio()
            STATUS_RECORD -> startRecord()
        }
    }

    /**
     * Resets recordCount so that a replayed word starts a fresh set of attempts.
     */
    private fun playAudio() {
        status = STATUS_PLAY_VOICE
        recordCount = 0

        // uri is null when detail or audioUrl is missing, or localOrOnline gives null or an empty
        // string; recording then starts without playback.
        var uri = MediaManager.getInstance().localOrOnline(data.detail?.get("audioUrl")?.asStringOrNull())?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
        if (uri == null) {
            startRecord()
        } else {
            Pronouncer.play(uri, MediaPlayer.OnCompletionListener {
                // Recording starts only if Pronouncer.isLastUri is true when playback completes.
                if (Pronouncer.isLastUri()) {
                    startRecord()
                }
            })
        }
    }

    /**
     * Returns early while stopped or already recording, so repeated calls cannot start a second
     * recording.
     */
    protected fun startRecord() {
        if (!isResumed) {
            return
        }
        if (isRecording) {
            return
        }
        // Setting STATUS_RECORD here means a stop and resume during the beep restarts recording
        // rather than playback.
        status = STATUS_RECORD

        Pronouncer.play(AudioUri.DI, DelayMediaCompletionListener(MediaPlayer.OnCompletionListener {
            // Checked again because the page may have stopped while the beep played.
            if (!isResumed) {
                return@OnCompletionListener
            }
            GradeRecordManager.INSTANCE.startRecord(getRecordSettings(), object : OnRecordListener {
                // A null or empty result only hides the bars; status stays STATUS_RECORD, so the
                // next onResume records again.
                override fun onRecordEnd(result: String?) {
                    isRecording = false
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                    if (!TextUtils.isEmpty(result)) {
                        val jsonObject = JSONObject(result)
                        // A non-zero errId, or a result without "overall", leaves score at -1 and
                        // leads to the error dialog; getJSONObject throws if errId is 0 but
                        // "result" is absent.
                        val errId = jsonObject.optInt("errId", 0)
                        var score = -1
                        // This local result shadows the callback parameter and holds the grader's
                        // result object.
                        var result: JSONObject? = null
                        if (errId == 0) {
                            result = jsonObject.getJSONObject("result")
                            score = result.optInt("overall", -1)
                        }
                        if (score >= 0) {
                            if (isEvaluationMode) {
                                ResultManager.exercise(exerciseId).addOralScore(data.pageId!!, result)
                            }

                            setResult(score)
                        } else {
                            // The first button records again. The second gives up with score 0,
                            // and setting recordCount to MAX_RECORD_COUNT makes setResult take the
                            // analysis branch.
                            ErrorHintDialog.show(context, DialogInterface.OnClickListener { dialog1, which ->
                                startRecord()
                                dialog1.dismiss()
                            }, DialogInterface.OnClickListener { dialog1, which ->
                                status = STATUS_FINISH
                                recordCount = MAX_RECORD_COUNT
                                setResult(0)
                                dialog1.dismiss()
                            })
                        }
                    }
                }

                // recordCount grows per started recording, not per startRecord call. A recording
                // that starts after the page stopped is stopped at once.
                override fun onRecordStart() {
                    isRecording = true
                    recordCount++
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showWave()
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                    if (!isResumed) {
                        stopRecord()
                    }
                }

                override fun onRecording(vadStatus: Int, soundIntensity: Int) {
                    // Feeds the live volume to the wave; this relies on getRecordSettings
                    // requesting sound intensity.
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setVolume(soundIntensity)
                    if (GradeRecordManager.INSTANCE.shouldStopRecording()) {
                        stopRecord()
                    }
                }
            })
        }))
    }

    /**
     * addScore receives the page's score, the learner's score and the retry flag, and returns
     * resultType. In evaluation mode the page ends at once.
     */
    internal fun setResult(score: Int) {
        val resultType = ResultManager.exercise(exerciseId).addScore(data.pageId!!, data.score, score, hasRetry())
        if (isEvaluationMode) {
            onPageFinished()
        } else {
            // Example: the first attempt (recordCount 1) with resultType 0 shows the score, waits
            // 2000 ms on the main thread, then records again. The second attempt (recordCount 2)
            // falls to the analysis branch whatever the score.
            if (resultType < 1 && recordCount < MAX_RECORD_COUNT) {
                findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScore(score, object : ScoreBottomBar.Callback {
                    override fun onFinished() {
                        // Timer errors go to an empty consumer and are ignored.
                        io.reactivex.Observable.timer(2000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(Consumer {
                            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                            startRecord()
                        }, Functions.emptyConsumer<Throwable>())
                    }
                })
            } else {
                // Final outcome: the analysis hint, the audio chosen by resultType, the score with
                // a Next button, and a pronounce view that compares the reference audio with the
                // last recording and fades in.
                findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).showAnalysisHint()
                ResultUtil.playAnalysisAudioWithResult(data, resultType)
                findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScoreAndNext(score)
                findViewById<PronounceView>(R.id.pronounce_view).setData(MediaManager.getInstance().localOrOnline(data.detail?.get("audioUrl")?.asStringOrNull()), GradeRecordManager.INSTANCE.getLastRecordFile()?.path)
                findViewById<PronounceView>(R.id.pronounce_view).visibility = View.VISIBLE
                Techniques.FadeIn.getAnimator().setDuration(Consts.SHORT_ANIM_DURATION).setTarget(findViewById<PronounceView>(R.id.pronounce_view)).start()
                status = STATUS_FINISH
            }
        }
    }

    /**
     * True from the second started recording onward.
     */
    private fun hasRetry(): Boolean {
        return recordCount > 1
    }

    /**
     * Shows loading while the recording is graded; isRecording stays true until onRecordEnd clears
     * it.
     */
    protected fun stopRecord() {
        if (isRecording) {
            findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showLoading()
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
            Timber.w("stopRecord___")
            GradeRecordManager.INSTANCE.stopRecord()
        }
    }

    protected fun getRecordSettings(): RecordSetting {
        // A missing phrase becomes an empty reference, which is graded as "word.eval".
        var ref = data.detail?.get("phrase")?.asStringOrNull() ?: ""
        // Any space selects paragraph grading; for example, "look up" gives "para.eval" and "look"
        // gives "word.eval".
        val setting = RecordSetting(if (ref.contains(" ")) "para.eval" else "word.eval", ref)
        setting.setNeedAttachAudioUrlInResult(true)
        setting.setNeedSoundIntensity(true)
        return setting
    }

    override fun setupView() {
        loadImage()
        data.detail?.apply {
            findViewById<TextView>(R.id.title).text = get("phrase")?.asStringOrNull()
            // pos and tran are joined with no separator, and a missing part adds nothing.
            findViewById<TextView>(R.id.summary).text = StringBuilder().append(get("pos")?.asStringOrNull() ?: "").append(get("tran")?.asStringOrNull() ?: "").toString()
        }

        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener(View.OnClickListener {
            onPageFinished()
        })

        // isFastClick filters rapid repeated taps before the tap stops the recording.
        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setOnClickListener(View.OnClickListener {
            if (!Utils.isFastClick()) {
                stopRecord()
            }
        })

        setupAnalysis()
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this@RepeatWordPageView, data)
    }

    private fun setupAnalysis() {
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setData(data)
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).attachHintView(findViewById<AnalysisHintView>(R.id.analysis_hint_view))
        // The dimension is rounded to whole pixels for the bottom padding.
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setBottomPadding(Math.round(resources.getDimension(R.dimen.exercise_common_bottom_padding)))
    }

    /**
     * The title's top margin follows the image: it changes only when the image's visibility
     * actually changes, so repeated calls do not reset it.
     */
    private fun loadImage() {
        val url = MediaManager.getInstance().localOrOnline(data.detail?.get("imageUrl")?.asStringOrNull())
        if (!TextUtils.isEmpty(url)) {
            val oldVisibility = findViewById<RoundedImageView>(R.id.image).visibility
            // 调整margin
            if (oldVisibility != View.VISIBLE) {
                findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
                setTitleMargin(R.dimen.exercise_page_word_title_margin_with_image)
            }

            // Any exception from Glide is swallowed, and the image stays shown without content.
            try {
                Glide.with(context).load(url).into(findViewById<RoundedImageView>(R.id.image))
            } catch (e: Exception) {
            }
        } else {
            val oldVisibility = findViewById<RoundedImageView>(R.id.image).visibility
            // 调整margin
            if (oldVisibility != View.GONE) {
                findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
                setTitleMargin(R.dimen.exercise_page_word_title_margin_without_image)
            }
            findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
        }
    }

    private fun setTitleMargin(dimenRes: Int) {
        (findViewById<TextView>(R.id.title).layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelSize(dimenRes)
        findViewById<TextView>(R.id.title).setLayoutParams(findViewById<TextView>(R.id.title).layoutParams)
    }
}
