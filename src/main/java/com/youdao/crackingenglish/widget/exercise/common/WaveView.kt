/*
 * Draws 15 bars across the width, each half a slot wide and centred in its slot, with heights from
 * a sine pattern scaled by the clamped volume. While animating, each draw shifts the pattern by
 * one bar and schedules another draw 50 ms later, so the bars drift until stopAnim.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 录音音量波形: bars whose height follows the last volume (0-100) and move while animating.
 */
class WaveView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF2DB77A") }
    private var volume = 0
    private var phase = 0
    private var isAnimating = false

    fun startAnim() {
        isAnimating = true
        invalidate()
    }

    fun stopAnim() {
        isAnimating = false
        invalidate()
    }

    fun setVolume(volume: Int) {
        this.volume = volume.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bars = 15
        val barWidth = width / (bars * 2f)
        for (i in 0 until bars) {
            // |sin(k·π/6)| repeats every 6 bars and peaks where k is 3 more than a multiple of 6.
            val wave = Math.abs(Math.sin((i + phase) * Math.PI / 6)).toFloat()
            // At volume 0 every bar is 10% of the height; at 100 a peak bar fills it.
            val h = height * (0.1f + 0.9f * wave * volume / 100f)
            val left = i * barWidth * 2 + barWidth / 2
            canvas.drawRect(left, (height - h) / 2, left + barWidth, (height + h) / 2, paint)
        }
        if (isAnimating) {
            phase++
            postInvalidateDelayed(50)
        }
    }
}
