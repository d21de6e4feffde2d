/*
 * Shows a pull-up hint, an arrow plus text, driven by the vertical over-scroll offset a host
 * passes to onScroll. Each offset is sorted into one of three bands. setStatus then fades the
 * text, moves the view, swaps text and arrow state, and starts or stops a repeating slide-in on
 * the arrow when entering or leaving the first band. lastStatus carries the band between calls for
 * isLossToFinish and setVisibility.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.BaseViewAnimator
import com.daimajia.androidanimations.library.Techniques
import com.youdao.crackingenglish.R

class AnalysisHintView : LinearLayout {
    private val STATUS_BOUNCE = 1
    private val STATUS_FOLLOW = 2
    private val STATUS_LOSS_TO_FINISH = 3

    private var lastStatus = STATUS_BOUNCE
    /**
     * Pull-up offsets are negative; with these rates bounceLine is -60 and followLine is -120.
     */
    private val maxOffset = -200
    val BOUNCE_LINE_RATE = 0.3f
    private val FOLLOW_LINE_RATE = 0.6f
    private val bounceLine = maxOffset * BOUNCE_LINE_RATE
    private val followLine = maxOffset * FOLLOW_LINE_RATE
    private var pullUpText = ""
    private var loosenText = ""
    private var lastDy = 0f
    private var lastTouchEventAction = MotionEvent.ACTION_UP
    private var pullingUp = true

    /**
     * Repeats without end (-1) in 2-second cycles; its target is only set when started, in bounce.
     */
    private val slideInUpAnimator: BaseViewAnimator = Techniques.SlideInUp.getAnimator().setDuration(2000).setRepeatTimes(-1)
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_analysis_hint, this)
        loosenText = resources.getString(R.string.loosen_get_explain)
        pullUpText = resources.getString(R.string.pull_up_get_explain)
        // The arrow starts in state 1 without animation and the text fully transparent; the view
        // stays hidden until the host shows it.
        findViewById<ExpandIconView>(R.id.hint_arrow).setState(1, false)
        findViewById<TextView>(R.id.hint_text).alpha = 0F
        visibility = View.INVISIBLE
    }

    fun setHintText(pullUp: String, loosen: String) {
        pullUpText = pullUp
        loosenText = loosen
    }

    fun onScroll(dy: Float) {
        lastDy = dy
        // Positive offsets are ignored and leave the status as it was. Example: -30 gives bounce,
        // -90 follow, -150 loss-to-finish.
        if (dy <= 0) {
            when {
                dy >= bounceLine -> setStatus(STATUS_BOUNCE, dy)
                dy >= followLine -> setStatus(STATUS_FOLLOW, dy)
                else -> setStatus(STATUS_LOSS_TO_FINISH, dy)
            }
        }
    }

    private fun setStatus(status: Int, dy: Float) {
        var alpha = 1F
        var text: String
        var arrowState: Int
        var isBounce = false
        when (status) {
            STATUS_FOLLOW -> {
                // Moves the view up with the drag past the bounce line, e.g. dy -90 gives
                // translationY -30; the loss band keeps the last translation.
                translationY = dy - bounceLine
                text = pullUpText
                arrowState = 1
            }
            STATUS_LOSS_TO_FINISH -> {
                text = loosenText
                arrowState = 0
            }
            else -> {
                // Fades the text in from 0 at dy 0 to 1 at the bounce line: dy -30 gives 1 -
                // (-30)/(-60) = 0.5.
                alpha -= (bounceLine - dy) / bounceLine
                text = pullUpText
                arrowState = 1
                isBounce = true
            }
        }

        if (isBounce && lastStatus != STATUS_BOUNCE) {
            bounce()
        } else if (!isBounce && lastStatus == STATUS_BOUNCE) {
            stopBounce()
        }
        findViewById<TextView>(R.id.hint_text).alpha = alpha
        // Arrow and text are only touched when they differ, so each scroll event does not
        // re-animate the arrow.
        if (arrowState != findViewById<ExpandIconView>(R.id.hint_arrow).state) {
            findViewById<ExpandIconView>(R.id.hint_arrow).setState(arrowState, true)
        }
        if(text != findViewById<TextView>(R.id.hint_text).text) {
            findViewById<TextView>(R.id.hint_text).text = text
        }
        lastStatus = status
    }

    fun isLossToFinish(): Boolean {
        return lastStatus == STATUS_LOSS_TO_FINISH
    }

    private fun bounce() {
        if (!slideInUpAnimator.isStarted) {
            slideInUpAnimator.setTarget(findViewById(R.id.hint_arrow)).start()
        }
    }

    private fun stopBounce() {
        if (slideInUpAnimator.isStarted) {
            slideInUpAnimator.cancel()
        }
    }

    /**
     * Becoming visible resumes the bounce only if the last band was bounce; any other visibility
     * stops it.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            if (lastStatus == STATUS_BOUNCE) {
                bounce()
            }
        } else {
            stopBounce()
        }
    }
}
