/*
 * Draws a two-segment chevron whose tip sits low for state 0 and high for state 1. setState moves
 * a shared fraction toward 0 or 1, either at once or over 150 ms, and onDraw sets the point
 * heights from that fraction. Stroke width and chevron box scale with the padded content size, and
 * the view asks for 24 dp unless its parent imposes a size.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A chevron that turns between pointing down (state 0, "more") and up (state 1, "less"), drawn in
 * the theme's secondary text colour.
 */
class ExpandIconView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var state: Int = STATE_MORE
        private set

    /**
     * 0 draws the down chevron and 1 the up one; values between are the turn in progress.
     */
    private var fraction = 0f
    private var animator: ValueAnimator? = null
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
        color = typedArray.getColor(0, Color.GRAY)
        typedArray.recycle()
    }

    fun setState(state: Int, animate: Boolean) {
        this.state = state
        // Any state other than 1, including values outside 0 and 1, targets the down chevron.
        val target = if (state == STATE_LESS) 1f else 0f
        // Cancelling first stops the old animation's listener from overwriting fraction, and
        // starting from the current fraction lets a reversal mid-turn continue without a jump.
        animator?.cancel()
        if (animate) {
            animator = ValueAnimator.ofFloat(fraction, target).apply {
                duration = ANIMATION_DURATION
                addUpdateListener {
                    fraction = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            fraction = target
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At density 2 this is 48 px; resolveSize uses it for wrap_content, caps it at an AT_MOST
        // limit and ignores it for an exact size.
        val defaultSize = (DEFAULT_SIZE_DP * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        // A 48 px square content area gives a 6 px stroke, and half of that insets both ends so
        // the round caps stay inside the padding.
        paint.strokeWidth = Math.min(contentWidth, contentHeight) / 8
        val inset = paint.strokeWidth / 2
        val left = paddingLeft + inset
        val right = paddingLeft + contentWidth - inset
        // The chevron spans the middle half of the height: for 48 px content, y runs from 12 to
        // 36.
        val top = paddingTop + contentHeight / 4
        val bottom = paddingTop + contentHeight * 3 / 4
        // The tip and the two ends swap heights as fraction goes from 0 to 1.
        val tipY = bottom + (top - bottom) * fraction
        // At fraction 0.5 the tip and both ends share the middle height, so mid-turn the chevron
        // is drawn as a flat line.
        val sideY = top + (bottom - top) * fraction
        path.reset()
        path.moveTo(left, sideY)
        path.lineTo(paddingLeft + contentWidth / 2, tipY)
        path.lineTo(right, sideY)
        canvas.drawPath(path, paint)
    }

    companion object {
        private const val STATE_MORE = 0
        private const val STATE_LESS = 1
        private const val ANIMATION_DURATION = 150L
        private const val DEFAULT_SIZE_DP = 24
    }
}
