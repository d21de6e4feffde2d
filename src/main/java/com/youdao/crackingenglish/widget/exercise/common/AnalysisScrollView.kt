/*
 * Wraps a bouncing scroll view whose single child is a vertical LinearLayout that receives every
 * other added view: an exercise's analysis view, a hint view and a bottom spacer. Over-scroll
 * offsets from the decorator go to the attached hint. On touch release past the hint's finish
 * band, the hint is hidden and the analysis view revealed and scrolled to. showAnalysisHint needs
 * setData and attachHintView first and otherwise does nothing. onLayout measures free space below
 * the content and shows the spacer only when that space is smaller than the padding from
 * setBottomPadding.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Space
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.analysis.AnaysisViewFactory
import timber.log.Timber

class AnalysisScrollView : BounceNestedScrollView {
    // Single child of the scroll view; all other added children are placed into it
    private val content = object : LinearLayout(context) {
        // Re-declares the protected addViewInLayout overloads as public so the outer view can
        // forward to them.
        public override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?): Boolean {
            return super.addViewInLayout(child, index, params)
        }

        public override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
            return super.addViewInLayout(child, index, params, preventRequestLayout)
        }
    }

    private var analysisView: View? = null
    private var hintView: AnalysisHintView? = null
    private var spaceView: View? = null
    private var bottomGap = 0
    private var expectedSpacer = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        content.orientation = LinearLayout.VERTICAL
        isFillViewport = true
        // Registered as the real child; the overrides below let it through by identity and send
        // any other view into content.
        super.addView(content)
        generateDefaultLayoutParams()
        decorator.setOverScrollStateListener { d, oldState, newState -> Timber.d("oldState:$oldState, newState:$newState") }
        // Each offset update sets the hint's band and appearance.
        decorator.setOverScrollUpdateListener { d, state, offset ->
            hintView?.onScroll(offset)
            Timber.d("state:$state, offset:$offset")
        }
        // Disables the platform edge glow, leaving the decorator's bounce as the only over-scroll
        // feedback.
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Super does the scrolling first and its result is returned unchanged; the hint check only
        // adds a side effect on release or cancel.
        val ret = super.onTouchEvent(ev)
        hintView?.let {
            if (it.visibility == View.VISIBLE) {
                when (ev.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (it.isLossToFinish()) {
                            it.visibility = View.INVISIBLE
                            showAnalysisView()
                        }
                    }
                }
            }
        }
        return ret
    }

    override fun addView(child: View?) {
        if (child === content) {
            super.addView(child)
        } else {
            content.addView(child)
        }
    }

    override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?): Boolean {
        return if (child === content) {
            super.addViewInLayout(child, index, params)
        } else {
            // Inserts before content's current last child; on empty content the index is -1, which
            // appends.
            content.addViewInLayout(child, content.childCount - 1, params)
        }
    }

    override fun addView(child: View?, index: Int) {
        if (child === content) {
            super.addView(child, index)
        } else {
            content.addView(child, index)
        }
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        if (child === content) {
            super.addView(child, params)
        } else {
            content.addView(child,params)
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child === content) {
            super.addView(child, index, params)
        } else {
            content.addView(child, index, params)
        }
    }

    override fun addView(child: View?, width: Int, height: Int) {
        if (child === content) {
            super.addView(child, width, height)
        } else {
            content.addView(child, width, height)
        }
    }


    override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
        return if (child === content) {
            super.addViewInLayout(child, index, params, preventRequestLayout)
        } else {
            content.addViewInLayout(child, content.childCount - 1, params, preventRequestLayout)
        }
    }

    fun setData(data: ExercisePage) {
        // Removes the previous analysis view so repeated calls leave one. The new one stays GONE
        // until the user pulls past the finish band.
        analysisView?.let { content.removeView(it) }
        AnaysisViewFactory.createView(data, context, content, true)?.let {
            analysisView = (it as View).apply {
                id = R.id.analysis_view
                visibility = View.GONE
            }
        }
    }

    fun attachHintView(view: AnalysisHintView) {
        hintView = view
    }

    private fun showAnalysisView() {
        analysisView?.let {
            // The view's top is known only after the layout that VISIBLE triggers, so the scroll
            // runs in the next pre-draw. The listener removes itself so it runs once, and
            // returning false skips that frame so the unscrolled position is not drawn.
            it.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    it.viewTreeObserver.removeOnPreDrawListener(this)
                    scrollTo(0, it.top)
                    return false
                }
            })
            it.visibility = View.VISIBLE
        }
    }

    fun showAnalysisHint() {
        if (analysisView == null || hintView == null)
            return
        hintView!!.visibility = View.VISIBLE
        scrollTo(0, hintView!!.top)
    }

    fun setBottomPadding(pixel: Int) {
        expectedSpacer = pixel
        var view = spaceView
        if (view == null) {
            view = Space(context)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0)
            // Goes through addView, so it lands at the end of content.
            addView(view, params)
            spaceView = view
        }
        setupBottomSpace()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (isFillViewport) {
            val ch = b - t
            // Free space below the content, with the spacer's own height added back so the spacer
            // does not count as content.
            bottomGap = ch - content.height
            val spacer = spaceView
            if (spacer != null && spacer.visibility != View.GONE) {
                bottomGap += spacer.height
            }
            setupBottomSpace()
        }
    }

    private fun setupBottomSpace() {
        val spacer = spaceView
        if (spacer != null) {
            val gap = bottomGap
            var expect = expectedSpacer
            // Example: with padding 150, a gap of 100 shows the spacer at 150 and a gap of 200
            // hides it; a padding of 0 or less always hides it.
            if (gap >= expect)
                expect = 0
            if (expect > 0) {
                val params = spacer.layoutParams
                // Layout params are reassigned only on change, since assigning them requests
                // another layout from within onLayout.
                if (params.height != expect || spacer.visibility != View.VISIBLE) {
                    params.height = expect
                    spacer.layoutParams = params
                    spacer.visibility = View.VISIBLE
                }
            } else {
                spacer.visibility = View.GONE
            }
        }
    }
}
