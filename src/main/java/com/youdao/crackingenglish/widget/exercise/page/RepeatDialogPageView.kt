/*
 * Presents one exercise page as a chat-style dialog: it shows the prompt line as rows, plays its
 * audio, records the learner repeating it, grades the attempt and shows the spoken words coloured
 * by score. Control runs from onResume to perform and then playAudio. When the audio ends,
 * startRecord plays a cue and starts the recorder, onRecordEnd parses the grade, and setResult
 * either finishes the page or waits and loops back into startRecord. The fields status,
 * recordCount, isRecording and isResumed are shared by all these callbacks and decide each next
 * step. setupView fills segment from data and wires the bottom bars; if it hasn't run, segment is
 * null and playAudio goes straight to recording.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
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
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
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
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.dialog.ErrorHintDialog
import com.youdao.crackingenglish.dialog.RepeatHintDialog
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.model.user.Gender
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.common.AnalysisHintView
import com.youdao.crackingenglish.widget.exercise.common.AnalysisScrollView
import com.youdao.crackingenglish.widget.exercise.common.PronounceView
import com.youdao.crackingenglish.widget.exercise.common.RecorderBottomBar
import com.youdao.crackingenglish.widget.exercise.common.ScoreBottomBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.util.PASS_SCORE
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil
import com.youdao.crackingenglish.widget.exercise.util.addOralScore
import com.youdao.crackingenglish.widget.exercise.util.addScore
import com.youdao.ydmaterial.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

class RepeatDialogPageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {
    /**
     * These three must be assigned by the caller before setupView or onResume run; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    override lateinit var onPageFinishedListener: OnPageFinishedListener
    /**
     * JSON object read from the "segment" entry of the page detail, holding audioUrl, text,
     * speaker, speakerUrl and imageUrl. When it is null, no prompt rows are built and no prompt
     * audio plays.
     */
    private var segment: JsonObject? = null
    /**
     * Attempts in the current round: incremented in onRecordStart, reset to 0 by playAudio, and
     * compared with MAX_RECORD_COUNT and with 1 in hasRetry.
     */
    var recordCount: Int = 0
    var showText = false
    /**
     * True only between onRecordStart and onRecordEnd; startRecord refuses to start a second
     * recording and stopRecord does nothing while it is false.
     */
    var isRecording: Boolean = false
    /**
     * status records where the flow stopped, so perform can resume at playback or recording after
     * onStop; once it is STATUS_FINISH, onResume does nothing.
     */
    private var STATUS_PLAY_VOICE = 0
    internal val STATUS_FINISH = 1
    private val STATUS_RECORD = 2
    var status = STATUS_PLAY_VOICE

    private var resultView: View? = null
    private var loadingAnimation: YoYo.YoYoString? = null
    /**
     * Set by onResume and cleared by onStop; checked before and after the cue sound so a recording
     * never starts while the page is off screen.
     */
    internal var isResumed = false

    /**
     * With 2, a failing first attempt gets one retry, and the second attempt's result is shown
     * whatever its score.
     */
    val MAX_RECORD_COUNT = 2

    /**
     * Both colours are read from resources once, on first use while colouring recognised words.
     */
    internal val rightColor: Int by lazy {
        resources.getColor(R.color.dialog_text_right)
    }
    internal val wrongColor: Int by lazy {
        resources.getColor(R.color.dialog_text_wrong)
    }


    override fun onResume() {
        isResumed = true

        // A finished page is left as is when resumed again, so nothing replays.
        if (status != STATUS_FINISH) {
            // When HintManager.put returns true for this page type, a spoken instruction and hint
            // dialog come first, and the flow starts only when the dialog is dismissed.
            if (HintManager.put(data.pageTypeId)) {
                Pronouncer.play(AudioUri.REPEAT_THE_SENTENCE, null)
                val hint = resources.getString(R.string.repeat_hint_title_sentence)
                RepeatHintDialog.show(context, hint, DialogInterface.OnDismissListener {
                    perform()
                })
            } else {
                perform()
            }
        }
    }

    /**
     * Audio is stopped and any recording ended, but status is kept, so the next onResume picks up
     * at the same step.
     */
    override fun onStop() {
        isResumed = false
        Pronouncer.stopAll()
        stopRecord()
    }

    /**
     * STATUS_FINISH matches neither branch, so nothing runs.
     */
    private fun perform() {
        if (status == STATUS_PLAY_VOICE) {
            playAudio()
        } else if (status == STATUS_RECORD) {
            startRecord()
        }
    }

    private fun playAudio() {
        status = STATUS_PLAY_VOICE
        // Each listening starts a new round of attempts.
        recordCount = 0

        // The URL is resolved to a local or online copy; if none is found, recording starts right
        // away without playback.
        val audioUrl = MediaManager.getInstance().localOrOnline(segment?.get("audioUrl")?.asStringOrNull())
        val uri: Uri? = if (audioUrl.isNullOrEmpty()) null else Uri.parse(audioUrl)
        if (uri == null) {
            startRecord()
        } else {
            Pronouncer.play(uri, MediaPlayer.OnCompletionListener {
                // Recording starts only when Pronouncer.isLastUri() reports true at completion.
                if (Pronouncer.isLastUri()) {
                    startRecord()
                }
            })
        }
    }

    protected fun startRecord() {
        if (!isResumed) {
            return
        }

        if (isRecording) {
            return
        }

        // status is set before the cue plays, so a stop during the cue resumes at recording rather
        // than replaying the prompt.
        status = STATUS_RECORD

        // The recorder is started from the completion callback of the cue sound. isResumed is
        // checked again because the page may have stopped while the cue played.
        Pronouncer.play(AudioUri.DI, DelayMediaCompletionListener(MediaPlayer.OnCompletionListener {
            if (!isResumed) {
                return@OnCompletionListener
            }
            GradeRecordManager.INSTANCE.startRecord(getRecordSettings(), object : OnRecordListener {
                override fun onRecordStart() {
                    isRecording = true
                    // The first attempt makes recordCount 1 and the second makes it 2.
                    recordCount++

                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showWave()
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()

                    // If the page stopped while the recorder was starting, the recording is ended
                    // at once.
                    if (!isResumed) {
                        stopRecord()
                    }
                }

                override fun onRecording(vad_status: Int, sound_intensity: Int) {
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setVolume(sound_intensity)

                    // The manager decides when input should end, so the recording can stop without
                    // a tap on the bar.
                    if (GradeRecordManager.INSTANCE.shouldStopRecording()) {
                        stopRecord()
                    }
                }

                override fun onRecordEnd(result: String?) {
                    // An empty or null result only hides the bars; no score is set and no dialog
                    // appears.
                    isRecording = false
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()
                    findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                    findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).hide()
                    if (!TextUtils.isEmpty(result)) {
                        val json = JSONObject(result)
                        val errId = json.optInt("errId", 0)
                        // score stays -1 when errId is non-zero or "overall" is missing. For
                        // example, {"errId":3} leads to the error dialog below.
                        var score = -1

                        var wordsJson: JSONArray? = null
                        var resultJson: JSONObject? = null
                        if (errId == 0) {
                            resultJson = json.getJSONObject("result")
                            score = resultJson.optInt("overall", -1)
                        }
                        if (score >= 0) {
                            // On a failing first attempt (recordCount 1, score below PASS_SCORE)
                            // the recognised words are not shown, and setResult schedules a retry.
                            if (shouldShowResult(score)) {
                                val resultView = getResultView()

                                (resultView.findViewById(R.id.right_text_hint_view) as TextView)
                                        .setText(resources.getText(R.string.recognize_result))

                                wordsJson = resultJson?.getJSONArray("words")

                                val container = (resultView.findViewById(R.id.right_text_view) as TextView);
                                container.text = ""
                                val wordsLength = wordsJson?.length() ?: 0
                                // Each word is appended with its own colour: below PASS_SCORE it
                                // gets wrongColor, otherwise rightColor. With three words, a
                                // single space follows only the first two.
                                for (i in 0..(wordsLength - 1)) {
                                    val word = wordsJson!!.getJSONObject(i)
                                    val wordScore = word.getJSONObject("scores")
                                    val wordText = word.getString("word")
                                    val rs = wordScore.getInt("overall")
                                    val spannable = SpannableStringBuilder(wordText)
                                    if (rs < PASS_SCORE) {
                                        spannable.setSpan(ForegroundColorSpan(wrongColor), 0, wordText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        spannable.setSpan(ForegroundColorSpan(rightColor), 0, wordText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    (resultView.findViewById(R.id.right_text_view) as TextView).append(spannable)
                                    if (i != wordsLength - 1) {
                                        (resultView.findViewById(R.id.right_text_view) as TextView).append(" ")
                                    }
                                }
                                (resultView.findViewById(R.id.right_text_hint_view) as TextView).visibility = View.VISIBLE
                                (resultView.findViewById(R.id.right_text_view) as TextView).visibility = View.VISIBLE
                                // The pulsing placeholder started by stopRecord is stopped and
                                // hidden once the text is in place.
                                loadingAnimation?.stop()
                                resultView.findViewById<ImageView>(R.id.right_text_loading_view).visibility = View.GONE


                            }

                            // In evaluation mode, the raw result JSON is also stored as this
                            // page's oral score.
                            if (isEvaluationMode) {
                                val exerciseResult = ResultManager.exercise(exerciseId)

                                exerciseResult.addOralScore(data.pageId!!, resultJson)
                            }

                            setResult(score)
                        } else {
                            // The first button retries the recording. The second ends the page
                            // with score 0: setting recordCount to MAX_RECORD_COUNT makes
                            // shouldShowResult true, so setResult takes its final branch.
                            ErrorHintDialog.show(context, DialogInterface.OnClickListener { dialog, which ->
                                startRecord()
                                dialog.dismiss()
                            }, DialogInterface.OnClickListener { dialog, which ->
                                status = STATUS_FINISH
                                recordCount = MAX_RECORD_COUNT
                                setResult(0)
                                dialog.dismiss()
                            })
                        }
                    }
                }
            })
        }))
    }

    /**
     * True on a pass or on the last allowed attempt. For example, score below PASS_SCORE with
     * recordCount 1 gives false and a retry; the same score with recordCount 2 gives true.
     */
    internal fun shouldShowResult(hundredMarkScore: Int): Boolean {
        return hundredMarkScore >= PASS_SCORE || recordCount >= MAX_RECORD_COUNT
    }


    /**
     * The score is stored with hasRetry first. Evaluation mode then finishes the page immediately;
     * otherwise the page either shows the final result or retries.
     */
    internal fun setResult(hundredMarkScore: Int) {
        val exerciseResult = ResultManager.exercise(exerciseId)
        val pageResult = exerciseResult.addScore(data.pageId!!, data.score, hundredMarkScore,
                hasRetry())
        if (isEvaluationMode) {
            onPageFinished()
            return
        }
        if (shouldShowResult(hundredMarkScore)) {
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScoreAndNext(hundredMarkScore)
            ResultUtil.playAnalysisAudioWithResult(data, pageResult)
            findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).showAnalysisHint()

            (findViewById(R.id.pronounce_view) as PronounceView).setData(
                    MediaManager.getInstance().localOrOnline(segment?.get("audioUrl")?.asStringOrNull()),
                    GradeRecordManager.INSTANCE.getLastRecordFile()?.path
            )
            findViewById<PronounceView>(R.id.pronounce_view).visibility = View.VISIBLE
            scrollToEnd()
            // The PronounceView is handed the prompt audio and the last recorded file, and fades
            // in so the learner can compare them.
            Techniques.FadeIn.animator.setDuration(Consts.SHORT_ANIM_DURATION)
                    .setTarget(findViewById<PronounceView>(R.id.pronounce_view)).start()
            // Marking the page finished keeps onResume from starting playback again.
            status = STATUS_FINISH
        } else {
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showScore(hundredMarkScore, object : ScoreBottomBar.Callback {
                override fun onFinished() {
                    // After the score animation, a 2000 ms timer on the main thread hides the
                    // score and records again; startRecord itself returns early if the page
                    // stopped meanwhile.
                    Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Long> {
                                findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
                                startRecord()
                            }, Functions.emptyConsumer())
                }

            })
        }
    }

    /**
     * Only asks the recorder to stop; the grade arrives later through onRecordEnd. Until then the
     * learner's row shows a pulsing placeholder.
     */
    protected fun stopRecord() {
        if (isRecording) {
            findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).showLoading()
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).hide()
            GradeRecordManager.INSTANCE.stopRecord()

            setupRightSpeakerLoading()
        }
    }


    protected fun getRecordSettings(): RecordSetting {
        // "sent.eval" is passed as given; the reference text comes from the segment, or is empty
        // when absent.
        val setting = RecordSetting("sent.eval", segment?.get("text")?.asStringOrNull() ?: "")
        setting.setNeedAttachAudioUrlInResult(true)
        // Sound intensity feeds the volume shown by onRecording, and the audio URL is requested in
        // the result JSON.
        setting.setNeedSoundIntensity(true)
        return setting
    }

    override fun setupView() {
        val detail = data.detail
        segment = detail?.get("segment")?.asJsonObjectOrNull()
        // showText is true only when the detail holds the integer 1.
        showText = detail?.get("showText")?.asIntOrNull() == 1
        segment?.let { segment ->

            val rightMargin = Utils.dip2px(context, 16f)

            // If the image loader can't be obtained, return leaves setupView entirely, so the bar
            // listeners and analysis below are not set up either.
            val requestManager = try {
                Glide.with(context)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            val inflater = LayoutInflater.from(context)

            // Rows are appended top to bottom: the speaker row, an optional image, then either the
            // text or an audio row.
            val leftSpeaker = inflateChild(inflater, R.layout.view_dialog_speaker_left, rightMargin)
            (leftSpeaker.findViewById(R.id.icon_view) as CircleImageView)
                    .let {
                        val speakerUrl = segment.get("speakerUrl")?.asStringOrNull() ?: ""
                        requestManager.load(speakerUrl).into(it)
                    }
            (leftSpeaker.findViewById(R.id.text_view) as TextView)
                    .let { it.setText(segment.get("speaker")?.asStringOrNull()) }

            val imageUrl = segment.get("imageUrl")?.asStringOrNull()
            if (!imageUrl.isNullOrEmpty()) {
                inflateChild(inflater, R.layout.view_dialog_image_left, rightMargin)
                        .findViewById<ImageView>(R.id.image_view).let {
                    requestManager.load(imageUrl).into(it)
                }
            }


            val audioUrl = segment.get("audioUrl")?.asStringOrNull()
            val text = segment.get("text")?.asStringOrNull()

            // Text shows when present and either showText is set or there is neither image nor
            // audio. For example, text plus audio with showText false gives an audio row instead.
            val isShowLeftText = !text.isNullOrEmpty() && (showText || (imageUrl.isNullOrEmpty() && audioUrl.isNullOrEmpty()))

            if (isShowLeftText) {
                (inflateChild(inflater, R.layout.view_dialog_text_left, rightMargin)
                        .findViewById<TextView>(R.id.left_text_view)).setText(text)
            } else if (!audioUrl.isNullOrEmpty()) {
                inflateChild(inflater, R.layout.view_dialog_audio_left, rightMargin)
            }
        }

        // "Next" on the score bar ends the page.
        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener(View.OnClickListener {
            onPageFinished()
        })
        findViewById<RecorderBottomBar>(R.id.recorder_bottom_bar).setOnClickListener(View.OnClickListener {
            // Rapid repeated taps are ignored, so a single tap stops the recording once.
            if (!com.youdao.crackingenglish.common.util.Utils.isFastClick()) {
                stopRecord()
            }
        })

        setupAnalysis()
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this, data)
    }

    /**
     * Built on first use; the first call also adds the learner's speaker icon above it, so both
     * appear once and are reused for later attempts.
     */
    internal fun getResultView(): View {
        if (resultView == null) {
            setupRightSpeakerIcon()

            val inflater = LayoutInflater.from(context)
            resultView = inflateChild(inflater, R.layout.view_dialog_text_right, Utils.dip2px(context, 16f))
        }
        return resultView!!
    }

    private fun setupRightSpeakerIcon() {
        val inflater = LayoutInflater.from(context)
        (inflateChild(inflater, R.layout.view_dialog_speaker_right, Utils.dip2px(context, 40f))
                as ImageView).let {
            // Only FEMALE changes the image; other values keep the layout's default.
            if (User.getInstance().gender == Gender.FEMALE) {
                it.setImageResource(R.drawable.ex_girl_default_pic)
            }
        }
    }

    private fun setupRightSpeakerLoading() {
        val resultView = getResultView()
        (resultView.findViewById(R.id.right_text_hint_view) as TextView).visibility = View.GONE
        (resultView.findViewById(R.id.right_text_view) as TextView).visibility = View.GONE
        resultView.findViewById<ImageView>(R.id.right_text_loading_view).visibility = View.VISIBLE
        loadingAnimation?.stop()
        // Pulses forever until stopped when the result arrives.
        loadingAnimation = YoYo.with(Techniques.FadeIn)
                .repeatMode(ValueAnimator.REVERSE)
                .repeat(ValueAnimator.INFINITE)
                .interpolate(AccelerateDecelerateInterpolator())
                .playOn(findViewById<ImageView>(R.id.right_text_loading_view))
    }

    /**
     * The content layout is passed to inflate only to get matching layout params; attachToRoot is
     * false, and the view is then added at the end.
     */
    private fun inflateChild(inflater: LayoutInflater, layoutId: Int, marginTop: Int): View {
        val childView = inflater.inflate(layoutId, findViewById(R.id.content) as LinearLayout, false)
        (findViewById(R.id.content) as LinearLayout).addView(childView)
        // A marginTop of 0 keeps whatever margin the layout file defines.
        if (marginTop != 0) {
            (childView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = marginTop
        }
        scrollToEnd()
        return childView
    }

    private fun setupAnalysis() {
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).setData(data)
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view)
                .attachHintView(findViewById<AnalysisHintView>(R.id.analysis_hint_view))
        // The dimension resource is rounded to whole pixels for the padding.
        val bottomPadding = Math.round(resources.getDimension(R.dimen.exercise_common_bottom_padding))
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view)
                .setBottomPadding(bottomPadding)
    }

    private fun scrollToEnd() {
        // The 150 ms delay gives rows added just before a chance to be laid out, so the scroll
        // reaches them.
        findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).postDelayed({
            findViewById<AnalysisScrollView>(R.id.analysis_scroll_view).fullScroll(View.FOCUS_DOWN)
        }, 150)
    }

    private fun hasRetry(): Boolean {
        // True from the second attempt on, e.g. recordCount 2 gives true.
        return recordCount > 1
    }
}
