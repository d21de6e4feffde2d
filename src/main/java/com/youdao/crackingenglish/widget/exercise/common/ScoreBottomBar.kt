/*
 * Shows an exercise score in a bottom bar, colours it by PASS_SCORE, and animates it from small
 * and transparent to SCALE size, centred horizontally above the bar. showScore runs that animation
 * and reports its end through Callback. showScoreAndNext instead waits one second after the
 * animation, shrinks the score back towards its laid-out place, reveals the next-exercise button
 * and fades in the inner bar. Both methods defer the animation through doIfReady until the bar and
 * the score container have a width, because the centring reads measured widths and layout
 * positions.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.widget.exercise.util.PASS_SCORE
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import kotlinx.android.synthetic.main.view_score_bottom_bar.view.*
import java.util.concurrent.TimeUnit

class ScoreBottomBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * End scale of the enlarging animation; the later shrink in showScoreAndNext returns the scale
     * to 1.
     */
    val SCALE = 1.5f

    init {
        LayoutInflater.from(context).inflate(R.layout.view_score_bottom_bar, this, true)
        // Lets score_container draw outside the bar's bounds once it is moved above the bar and
        // enlarged.
        this.clipChildren = false
    }

    fun showScore(scoreValue: Int, callback: Callback?) {
        setupText(scoreValue)
        // Only showScore hides the next button; showScoreAndNext leaves it alone until showNext
        // makes it visible.
        next_exercise.visibility = View.INVISIBLE
        show()
        doIfReady {
            val animator = getCenterLargeAnimator()

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    callback?.onFinished()
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    score_container.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })

            animator.start()
        }
    }

    // Moves the score to the horizontal center above the bar and scales it up
    private fun getCenterLargeAnimator(): Animator {
        score_container.visibility = View.VISIBLE
        // Worked example: bar width 400, textWidth 60 and container left 20 give translationX =
        // 200 - 30 - 20 = 150, so the text's midpoint lands at x 200. A container with top 10 and
        // height 40 gets translationY -30, which puts its vertical centre on the bar's top edge.
        val textWidth = score.paint.measureText(score.text.toString()) + score_unit.width
        score_container.translationX = (width / 2f - textWidth / 2f) - score_container.left
        score_container.translationY = -(score_container.top + score_container.height / 2f)

        val animator = AnimatorSet()
        animator.playTogether(
                ObjectAnimator.ofFloat(score_container, "scaleX", 0.45f, SCALE),
                ObjectAnimator.ofFloat(score_container, "scaleY", 0.45f, SCALE),
                ObjectAnimator.ofFloat(score_container, "alpha", 0.0f, 1.0f)
        )
        animator.duration = 400
        return animator
    }

    fun showScoreAndNext(scoreValue: Int) {
        setupText(scoreValue)
        show()

        doIfReady {
            val animator = getCenterLargeAnimator()

            animator.addListener(object : Animator.AnimatorListener {
                @SuppressLint("RxLeakedSubscription", "CheckResult")
                override fun onAnimationEnd(animation: Animator?) {

                    // Keeps the enlarged score on screen for 1000 ms on the main thread before
                    // shrinking. The returned Disposable is discarded, and errors go to an empty
                    // consumer.
                    Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe({
                        val smallAnimator = AnimatorSet()
                        // Runs linearly over 300 ms from the current enlarged, centred values back
                        // to unit scale and near-zero translation.
                        smallAnimator.playTogether(
                                ObjectAnimator.ofFloat(score_container, "translationX", score_container.translationX, 1f),
                                ObjectAnimator.ofFloat(score_container, "translationY", score_container.translationY, 1f),
                                ObjectAnimator.ofFloat(score_container, "scaleX", score_container.scaleX, 1f),
                                ObjectAnimator.ofFloat(score_container, "scaleY", score_container.scaleY, 1f))
                        smallAnimator.interpolator = LinearInterpolator()
                        smallAnimator.duration = 300
                        smallAnimator.start()
                        // Called as the shrink begins, so the next button and the inner bar's
                        // background appear while the score is still moving.
                        showNext()
                        val innerBarAlpha = AlphaAnimation(0.0f, 1.0f)
                        innerBarAlpha.interpolator = LinearInterpolator()
                        innerBarAlpha.duration = 300
                        // This is a view animation, separate from the property animators, and it
                        // fades the inner bar in over the same 300 ms.
                        inner_bar.startAnimation(innerBarAlpha)
                    }, Functions.emptyConsumer())
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    score_container.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })

            animator.start()
        }
    }

    private fun doIfReady(func: () -> Unit) {
        // Wait until the bar and the score container have been laid out
        if (width <= 0 || score_container.width <= 0) {
            // The listener removes itself on the first global layout, so func runs once, without
            // checking the widths again.
            this@ScoreBottomBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@ScoreBottomBar.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    func()
                }
            })
        } else {
            // Sizes are already known, so the animation is built and started right away, inside
            // the caller's call.
            func()
        }
    }

    fun show() {
        this@ScoreBottomBar.visibility = View.VISIBLE
    }

    fun hide() {
        this@ScoreBottomBar.visibility = View.INVISIBLE
    }

    fun showNext() {
        inner_bar.setBackgroundResource(R.color.page_bottom_bar_background)
        next_exercise.visibility = View.VISIBLE
        show()
    }

    fun setupText(scoreValue: Int) {
        score.text = scoreValue.toString()
        // A score equal to PASS_SCORE gets the perfect_grade colour; the digits and the unit
        // always share one colour.
        val textColor = if (scoreValue >= PASS_SCORE) {
            resources.getColor(R.color.perfect_grade)
        } else {
            resources.getColor(R.color.low_grade)
        }
        score.setTextColor(textColor)
        score_unit.setTextColor(textColor)
    }

    fun setOnNextClickListener(l: OnClickListener) {
        next_exercise.setOnClickListener(l)
    }

    /**
     * Only showScore calls this, when the enlarge animation ends; a cancelled animation adds no
     * call of its own.
     */
    interface Callback {
        fun onFinished()
    }
}
