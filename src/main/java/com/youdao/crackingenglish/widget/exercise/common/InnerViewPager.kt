/*
 * Measures each page with unbounded height, then forces the pager to exactly the tallest page's
 * height so it wraps its content.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet

/**
 * 高度由内部 ViewPager 的孩子中最高的子 view 决定
 */
open class InnerViewPager @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null)
    : ControllableViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            // Unspecified height lets each child report its natural height; the width spec is
            // passed through unchanged.
            childView.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val measuredHeight = childView.measuredHeight
            if (measuredHeight > maxHeight) {
                maxHeight = measuredHeight
            }
        }

        // With no children maxHeight stays 0, so the pager is measured at zero height.
        val newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightSpec)
    }
}
