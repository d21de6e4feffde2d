/*
 * A card-style no-network panel with a text label and an icon that can spin as a loading
 * indicator. setLoading(true) attaches a lazily loaded animation to the icon, which restarts
 * itself each time it ends. setLoading(false) cancels it, and so does any visibility change away
 * from VISIBLE.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.youdao.crackingenglish.R

class NoNetworkCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Loaded on the first setLoading(true) and reused by later calls; null until then.
     */
    private var anim: Animation? = null

    init {
        init()
    }

    protected fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_no_network_card, this, true)
        // A background already given, for example from XML attributes, is kept; only a view
        // without one gets the card drawable.
        if (background == null) {
            setBackgroundResource(R.drawable.bg_no_network_card)
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the text's space in the layout when hidden, unlike hide(), which makes the
     * whole card GONE.
     */
    fun showText(enable: Boolean) {
        if (enable) {
            findViewById<TextView>(R.id.text).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.text).apply {
                visibility = View.INVISIBLE
            }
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

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding or removing the card always stops the icon animation.
        if (visibility != View.VISIBLE) setLoading(false)
    }


    fun setLoading(loading: Boolean) {
        if (!loading) {
            findViewById<ImageView>(R.id.icon).animation?.run {
                // The listener is cleared before cancel so that its end callback cannot restart
                // the animation being stopped.
                setAnimationListener(null)
                cancel()
            }
            return
        }

        if (anim == null) {
            anim = AnimationUtils.loadAnimation(
                context, R.anim.anim_rotation_loading
            )
        }
        anim!!.apply {
            this.repeatCount = Animation.INFINITE
            this.repeatCount = 1
            setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}

                // Restarting on each end makes the animation loop for as long as this listener
                // stays attached, whatever its repeat count.
                override fun onAnimationEnd(animation: Animation) {
                    animation.reset()
                    animation.start()
                }

            })
        }
        findViewById<ImageView>(R.id.icon).apply {
            animation = anim!!
        }
        anim!!.start()
    }

}
