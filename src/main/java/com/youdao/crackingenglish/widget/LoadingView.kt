/*
 * A vertical LinearLayout that inflates the loading layout into itself and shows a hint message
 * under caller control. Callers toggle it with show and hide. The hint can be set from a string or
 * a string resource.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.youdao.crackingenglish.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

        override fun setVisibility(visibility: Int) {
                super.setVisibility(visibility)
        }

        init {
                orientation = LinearLayout.VERTICAL
                // Attaching to this (true) makes the inflated children direct children of this
                // layout, so the vertical orientation set above applies to them.
                LayoutInflater.from(context).inflate(
                    R.layout.view_loading,
                    this, true
                )
        }

        fun setHintText(text: String) {
                findViewById<TextView>(R.id.hint_text).apply {
                        this.text = text
                }
        }

        fun setHintText(@StringRes resId: Int) {
                findViewById<TextView>(R.id.hint_text).apply {
                        setText(resId)
                }
        }

        fun show() {
                visibility = View.VISIBLE
        }

        fun hide() {
                visibility = View.GONE
        }

}
