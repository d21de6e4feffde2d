package com.youdao.crackingenglish.common

import android.support.v4.widget.NestedScrollView
import android.view.View
import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter

/**
 * Lets the vertical over-scroll decorators work on a NestedScrollView: the view is at its start
 * or end when it can't scroll further up or down.
 */
class NestedScrollViewOverScrollDecorAdapter(private val scrollView: NestedScrollView) : IOverScrollDecoratorAdapter {

    override fun getView(): View = scrollView

    override fun isInAbsoluteStart(): Boolean = !scrollView.canScrollVertically(-1)

    override fun isInAbsoluteEnd(): Boolean = !scrollView.canScrollVertically(1)
}
