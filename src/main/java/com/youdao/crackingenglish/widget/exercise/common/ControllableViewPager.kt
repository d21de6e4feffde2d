/*
 * A ViewPager whose swipe paging can be turned off. While sliding is disabled, both touch handlers
 * return false without calling the ViewPager logic, so drags no longer turn pages.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

open class ControllableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet?): ViewPager(context, attrs) {

    private var slidable = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (slidable) {
            return super.onTouchEvent(event)
        }
        return false
    }

    /**
     * Returning false here means the pager never takes over a gesture, so touches still reach the
     * child views of the current page while sliding is off.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (slidable) {
            return super.onInterceptTouchEvent(event)
        }
        return false
    }

    fun enableSliding(enable: Boolean) {
        slidable = enable
    }

}
