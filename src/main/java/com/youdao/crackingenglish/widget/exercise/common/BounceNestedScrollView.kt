/*
 * Gives a NestedScrollView vertical bounce over-scroll by wrapping it, through an adapter, in the
 * over-scroll library's bounce decorator.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import com.youdao.crackingenglish.common.NestedScrollViewOverScrollDecorAdapter
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator

open class BounceNestedScrollView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Exposed to subclasses so they can register over-scroll state and offset listeners.
     */
    protected var decorator: IOverScrollDecor

    init {
        decorator = NestedScrollViewOverScrollDecorAdapter(this).let {
            VerticalOverScrollBounceEffectDecorator(it)
        }
    }
}
