/*
 * Draws answer progress as a row of equal-width colored blocks, green-or-red by the right/wrong
 * color resources. One block is drawn per recorded answer, in order, and each block is width
 * divided by maxProgress wide. setProgress records or replaces answers and redraws, and cleanAll
 * empties the row.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.youdao.crackingenglish.R

class ExerciseProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    /**
     * Stays at 10 until setMaxProgress is called, and it sets how many blocks fit across the view.
     */
    private var maxProgress = 10f //最大的进度值
    private var data = ArrayList<Boolean>()

    private val rightPaint: Paint by lazy {
        getDrawPaint(resources.getColor(R.color.exercise_progress_right))
    }

    private val wrongPaint: Paint by lazy {
        getDrawPaint(resources.getColor(R.color.exercise_progress_wrong))
    }

    /**
     * Shared validation for the public Int overload: zero or a negative value throws before
     * anything is changed.
     */
    private fun setMaxProgress(value: Float) {
        if (value <= 0) throw IllegalArgumentException("max progress must be greater than 0")
        maxProgress = value
    }

    /**
     * A position below the current count overwrites that entry. Any other position appends at the
     * end, e.g. with 2 entries pos 5 is stored at index 2.
     */
    fun setProgress(pos: Int, isRight: Boolean) {
        if (pos < data.size) data[pos] = isRight
        else data.add(isRight)
        invalidate()
    }

    fun setMaxProgress(maxProgress: Int) {
        this.setMaxProgress(maxProgress.toFloat())
        // Only reserves capacity. The list stays empty, so nothing extra is drawn.
        data.ensureCapacity(maxProgress)
    }

    fun cleanAll() {
        data.clear()
        invalidate()
    }

    /**
     * The number of recorded answers, which is also the number of drawn blocks.
     */
    fun currentProgress(): Int {
        return data.size
    }

    override fun onDraw(canvas: Canvas) {
        // Example: a 300 px wide view with maxProgress 10 gives 30 px blocks, so entry 2 spans 60
        // to 90.
        val stepWidth =  width/maxProgress
        val height =  this.height.toFloat()
        var left: Float
        var right: Float
        for ((pos, isRight) in data.withIndex()) {
            val painter = if (isRight) rightPaint else wrongPaint
            left = pos * stepWidth
            right = left + stepWidth
            canvas.drawRect(left, 0f, right, height, painter) //顺序绘制, 从第一个到最后一个
        }
    }

    private fun getDrawPaint(color: Int): Paint {
        val p = Paint()
        p.color = color
        p.flags = Paint.ANTI_ALIAS_FLAG
        return p
    }

}
