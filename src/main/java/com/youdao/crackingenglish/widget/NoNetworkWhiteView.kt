/*
 * A no-network panel with an icon, title, description and retry button, which starts hidden. The
 * constructor inflates layoutId(), hides the view, then applies a default background. Subclasses
 * change the look by overriding layoutId and setupDefaultBackground. The setters look up their
 * child view by id on every call.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.youdao.crackingenglish.R

open class NoNetworkWhiteView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These open calls run while the base class is still being constructed, so overrides must not
     * rely on properties declared in a subclass, which are not yet initialized.
     */
    init {
        init()
        setupDefaultBackground()
    }

    protected open fun init() {
        LayoutInflater.from(context).inflate(layoutId(), this, true)
        // The panel stays GONE until show() is called.
        hide()
    }

    open fun layoutId() = R.layout.view_no_network_white

    open fun setupDefaultBackground() {
        // A background given in XML attributes is kept; only a view without one gets the white
        // color.
        if (background == null) {
            setBackgroundResource(R.color.theme_cracking_white)
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setIcon(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.icon).apply {
            setImageResource(resId)
        }
    }

    fun setText(textString: String) {
        findViewById<TextView>(R.id.text).apply {
            text = textString
        }
    }

    fun setText(@StringRes textId: Int) {
        findViewById<TextView>(R.id.text).apply {
            setText(textId)
        }
    }

    fun setDescribeText(textString: String) {
        findViewById<TextView>(R.id.text_describe).apply {
            text = textString
        }
    }

    fun setDescribeText(@StringRes textId: Int) {
        findViewById<TextView>(R.id.text_describe).apply {
            setText(textId)
        }
    }

    fun setRetryText(textString: String) {
        findViewById<TextView>(R.id.retry_button).apply {
            text = textString
        }
    }

    fun setRetryText(@StringRes textId: Int) {
        findViewById<TextView>(R.id.retry_button).apply {
            setText(textId)
        }
    }

    fun setOnRetryClick(onClickListener: View.OnClickListener) {
        // Any layout returned by layoutId must contain a retry_button that is a TextView, or a
        // subclass of it, for this method and setRetryText to work.
        findViewById<TextView>(R.id.retry_button).apply {
            setOnClickListener(onClickListener)
        }
    }



}
