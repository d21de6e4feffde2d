/*
 * Shows a multiple-choice exercise whose options are audio clips. setData reads the option list
 * and answer index from the page's detail JSON, shuffles them through OptionUtil, and inflates one
 * hidden checkbox item per option. checkAndShowOptions then reveals the items one at a time, but
 * only between onResume and onStop. Taps go to checkAnswer, which reports to ResultFeedback;
 * outside evaluation mode one wrong pick earns a retry. The selectable flag gates both click
 * handling and touch interception.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.support.v7.widget.AppCompatCheckBox
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.daimajia.androidanimations.library.Techniques
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.interfaces.ISelfCheckOptionView
import com.youdao.crackingenglish.widget.exercise.interfaces.ResultFeedback
import com.youdao.crackingenglish.widget.exercise.util.OptionUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import java.util.concurrent.TimeUnit

class ChoiceAudioOptionView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ISelfCheckOptionView {
    /**
     * Sets resumed before continuing so checkAndShowOptions does not return early; revealing picks
     * up after shownOptionsIndex rather than starting over.
     */
    override fun onResume() {
        resumed = true
        checkAndShowOptions()
    }

    /**
     * Cancels a pending timer; audio callbacks may still arrive, but checkAndShowOptions returns
     * at once while resumed is false.
     */
    override fun onStop() {
        resumed = false
        disposable?.dispose()
    }

    /**
     * Number of picks in practice mode: with 2, a first wrong pick shakes and allows a retry, and
     * the second pick ends the question.
     */
    private val MAX_SELECT_COUNT = 2
    private var data: ExercisePage? = null
    private var options: List<String>? = null
    private var answerIndex: Int = 0
    private var rightView: View? = null
    private var lastSelectedView: View? = null
    private var resultFeedback: ResultFeedback? = null
    /**
     * Index of the last revealed child of the container; -1 means none is shown yet.
     */
    private var shownOptionsIndex = -1
    private var selectCount = 0
    private var isEvaluationMode: Boolean = false
    private var resumed: Boolean = false

    private var selectable = true
    private var disposable: Disposable? = null

    /**
     * Per-page state is reset before rebuilding; if options is null, no items are added and no
     * reveal starts.
     */
    override fun setData(page: ExercisePage, isEvaluationMode: Boolean) {
        this.data = page
        this.isEvaluationMode = isEvaluationMode
        findViewById<LinearLayout>(R.id.container).removeAllViews()
        selectable = true
        shownOptionsIndex = -1
        selectCount = 0
        lastSelectedView = null
        initOptionData()
        options?.let {
            val optionCount = it.size
            if (optionCount > 0) {
                val inflater = LayoutInflater.from(context)
                (0 until optionCount).forEach { i ->
                    val optionContainer = inflater.inflate(R.layout.view_choice_audio_option_item, findViewById<LinearLayout>(R.id.container), false)
                    val optionView = optionContainer.findViewById<AppCompatCheckBox>(R.id.choice_item)
                    // Labels options by letter, so i = 2 gives "C".
                    optionView.text = 'A'.plus(i).toString()
                    optionContainer.visibility = View.INVISIBLE
                    // checkAnswer reads this tag and compares it with answerIndex.
                    optionContainer.setTag(R.id.index, i)
                    optionContainer.setOnClickListener(onClickListener)
                    findViewById<LinearLayout>(R.id.container).addView(optionContainer)
                    // answerIndex is the index after shuffling, so the right-answer drawable and
                    // rightView follow the shuffled position.
                    if (answerIndex == i) {
                        optionView.setBackgroundResource(R.drawable.selector_choice_audio_right)
                        rightView = optionContainer
                    } else {
                        optionView.setBackgroundResource(R.drawable.selector_choice_audio_wrong)
                    }
                }
            }
            // Starts revealing now if the view is already resumed; otherwise onResume starts it.
            checkAndShowOptions()
        }
    }

    private fun initOptionData() {
        // A missing or non-integer answerIndex falls back to 0.
        val answerIndex = data?.detail?.get("answerIndex")?.asIntOrNull() ?: 0
        data?.detail?.get("options")?.let {
            try {
                val optionList: List<String> = GsonInstance.get().fromJson(it, object : TypeToken<List<String>>() {}.type)
                // The index returned by OptionUtil.shuffle is kept as answerIndex and matched
                // against view positions built from optionList.
                this.answerIndex = OptionUtil.shuffle(optionList, answerIndex)
                this.options = optionList
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
    }

    // Reveals the next option; continues after its audio finishes, or after 3 seconds when there is no audio.
    private fun checkAndShowOptions() {
        if (!resumed) {
            return
        }
        // childCount - 1 is the index of the last item, so the chain stops once every item is
        // visible.
        if (shownOptionsIndex < findViewById<LinearLayout>(R.id.container).childCount - 1) {
            val nextIndex = shownOptionsIndex + 1
            // True only when playback was started; an empty entry or any exception gives false,
            // and a timer advances instead.
            val playOption = try {
                val text: String? = options?.get(nextIndex)
                if (!TextUtils.isEmpty(text)) {
                    // Each option string is treated as an audio reference that MediaManager
                    // resolves to a local or online address.
                    val ret = Uri.parse(MediaManager.getInstance().localOrOnline(text!!))
                    Pronouncer.play(ret, null, object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: MediaPlayer?) {
                            checkAndShowOptions()
                        }
                    }, object : MediaPlayer.OnErrorListener {
                        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            // A playback error also advances, so one bad clip does not stall the
                            // sequence; returning true marks the error as handled.
                            checkAndShowOptions()
                            return true
                        }
                    })
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // Advanced synchronously, so the later call from completion or the timer moves on to
            // the following item.
            shownOptionsIndex = nextIndex
            if (!playOption) {
                // Only the latest timer is held, and onStop cancels that one.
                disposable = Observable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            checkAndShowOptions()
                        }, Functions.emptyConsumer())
            }
            val optionView = findViewById<LinearLayout>(R.id.container).getChildAt(nextIndex)
            optionView.visibility = View.VISIBLE
            Techniques.ZoomIn.animator.setTarget(optionView).setDuration(Consts.SHORT_ANIM_DURATION).start()
        }
    }

    private fun showAllOptions() {
        // Setting the index to the last item makes any pending reveal call find nothing left to
        // show.
        shownOptionsIndex = findViewById<LinearLayout>(R.id.container).childCount - 1
        for (i in 0..shownOptionsIndex) {
            val optionView = findViewById<LinearLayout>(R.id.container).getChildAt(i)
            optionView.visibility = View.VISIBLE
        }
    }

    override fun setResultFeedback(feedback: ResultFeedback) {
        this.resultFeedback = feedback
    }

    /**
     * Taps are ignored while selectable is false.
     */
    private val onClickListener = OnClickListener {
        if (selectable) {
            checkAnswer(it)
        }
    }

    private fun checkAnswer(currentSelectedView: View) {
        // Locks input; only the end or cancel of the shake animation unlocks it. After a right
        // answer, a final wrong one, or in evaluation mode, the view stays locked until setData.
        selectable = false
        selectCount++
        val selectedIndex: Int = currentSelectedView.getTag(R.id.index) as Int
        val isRight = answerIndex == selectedIndex
        // Evaluation mode reports the first pick at once, without checking the box and without a
        // retry, so hasRetry is false.
        if (isEvaluationMode) {
            resultFeedback?.onFeedback(answerIndex == selectedIndex, hasRetry())
        } else {
            // Unchecks the previous pick only when a different item is tapped.
            if (lastSelectedView != null) {
                if (lastSelectedView !== currentSelectedView) {
                    val optionView = lastSelectedView!!.findViewById<AppCompatCheckBox>(R.id.choice_item)
                    optionView?.isChecked = false
                }
            }
            lastSelectedView = currentSelectedView
            val optionView = currentSelectedView.findViewById<AppCompatCheckBox>(R.id.choice_item)
            optionView.isChecked = true
            if (isRight) {
                resultFeedback?.onFeedback(isRight, hasRetry())
                showAllOptions()
            } else {
                // First wrong pick: selectCount 1 < 2, so the item shakes, is unchecked and input
                // unlocks. Second wrong pick: selectCount 2, so all items are revealed, the right
                // one is checked, and false is reported with hasRetry true.
                if (selectCount < MAX_SELECT_COUNT) {
                    Techniques.Shake.animator.setTarget(lastSelectedView!!).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            lastSelectedView?.findViewById<AppCompatCheckBox>(R.id.choice_item)?.isChecked = false
                            selectable = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            selectable = true
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }
                    }).start()

                } else {
                    showAllOptions()
                    rightView?.let { it.findViewById<AppCompatCheckBox>(R.id.choice_item)?.isChecked = true }
                    resultFeedback?.onFeedback(isRight, hasRetry())
                }
            }
        }
    }

    /**
     * True once more than one pick has been made.
     */
    private fun hasRetry(): Boolean {
        return selectCount > 1
    }

    /**
     * Consumes touches while locked so child items never receive them.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (!selectable) {
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

}
