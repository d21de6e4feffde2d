/*
 * Shows a wrapping row of checkable options, one inflated item per string, each tagged with its
 * index and sharing one click listener. setData resets the selected count and rebuilds the items.
 * User taps and setChecked both move selectCount, which isAllSelected compares with
 * maxSelectCount. While selectable is false, touches are intercepted so no option toggles.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.google.android.flexbox.FlexboxLayout
import com.youdao.crackingenglish.R
import com.youdao.ydmaterial.utils.Utils

/**
 * 完型填空的选项选择器
 */
open class FillInWordSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FlexboxLayout(context, attrs, defStyleAttr) {

    interface OnItemSelectListener {
        fun onSelected(index: Int)
        fun onCanceled(index: Int)
    }

    protected var data: List<String>? = null
    protected var selectCount = 0
    var selectable = true  //是否可以选择
    var onItemSelectListener: OnItemSelectListener? = null

    open val topMargin: Int = Utils.dip2px(context, 16f)  //选项间距
    open var optionLayout = R.layout.view_fill_in_word_option_selector_item

    protected var maxSelectCount = 0

    fun getContent(index: Int): String? {
        // A null list gives -1, so the range is empty and every index returns null.
        val listSize = data?.size ?: -1
        return if (index in 0 until listSize) data?.get(index) else null
    }

    /**
     * Replaces all option views and clears the count, e.g. four strings with a limit of 1 give
     * four items with one checkable at a time.
     */
    fun setData(data: List<String>, maxSelectCount: Int) {
        selectCount = 0
        this.data = data
        this.maxSelectCount = maxSelectCount
        setupView()
    }

    private fun setupView() {
        removeAllViews()
        data?.let {
            val inflater = LayoutInflater.from(context)
            for (i in it.indices) {
                val frameLayout = inflater.inflate(optionLayout, this, false)
                frameLayout.findViewById<CheckBox>(R.id.checkbox).text = it[i]
                // This stored index is how the click listener and setChecked tell options apart.
                frameLayout.setTag(R.id.index, i)
                frameLayout.setOnClickListener(onClickListener)

                addView(frameLayout)
                // Each option gets topMargin above it, set on the params of the view just added.
                val childLayoutParams = frameLayout.layoutParams as ViewGroup.MarginLayoutParams
                childLayoutParams.topMargin = topMargin
            }
        }
    }

    /**
     * Does not notify the listener and ignores selectable and maxSelectCount; the count moves only
     * when the state really changes, so repeated calls do not count twice.
     */
    fun setChecked(optionIndex: Int, check: Boolean) {
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)
            // The tag is a boxed Int, and == compares by equals, so a matching index is found.
            if (itemView.getTag(R.id.index) == optionIndex) {
                val checkBox = getCheckBox(itemView)
                if (checkBox.isChecked != check) {  //改变了check状态来更新选择情况
                    checkBox.isChecked = check
                    if (check) selectCount++ else selectCount--
                }
                break
            }
        }
    }

    /**
     * Unchecks every option without any listener callbacks.
     */
    fun cleanAllSelected() {
        (0 until childCount)
                .map { getChildAt(it).findViewById<CheckBox>(R.id.checkbox) }
                .forEach { it.isChecked = false }
        selectCount = 0
    }

    /**
     * True only on an exact match, e.g. 2 of 2; a count pushed past the limit by setChecked
     * returns false.
     */
    fun isAllSelected(): Boolean {
        return selectCount == maxSelectCount
    }

    private val onClickListener = View.OnClickListener {
        if (selectable) {
            val checkBox = getCheckBox(it)
            if (checkBox.isChecked) {
                selectCount--
                checkBox.isChecked = false
                onItemSelectListener?.onCanceled(it.getTag(R.id.index) as Int)    //取消选择
            } else if (selectCount < maxSelectCount) {
                selectCount++
                checkBox.isChecked = true
                onItemSelectListener?.onSelected(it.getTag(R.id.index) as Int)    //确认选择
            }
        }
    }

    protected fun getCheckBox(view: View): CheckBox {
        return view.findViewById(R.id.checkbox)
    }

    /**
     * Returning true keeps touches from reaching the option items.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!selectable) {  //禁止选择，拦截触摸事件
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
