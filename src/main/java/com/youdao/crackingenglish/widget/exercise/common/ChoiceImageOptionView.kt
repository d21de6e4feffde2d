/*
 * Shows a page's image options as tappable tiles in a grid and grades each tap against the answer
 * index read from the page detail. setData rebuilds the tiles from the "options" JSON array, and
 * each tile loads its picture through Glide once layout has given it a width. A tap goes through
 * onClickListener into checkAnswer. checkAnswer uses selectable, selectCount and lastSelectedView
 * to allow one retry after a wrong pick, then reveals the right tile and reports to the
 * ResultFeedback. While selectable is false, onInterceptTouchEvent swallows touches so no tile can
 * be tapped.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.widget.GridLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedImageView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.interfaces.ISelfCheckOptionView
import com.youdao.crackingenglish.widget.exercise.interfaces.ResultFeedback
import com.youdao.crackingenglish.widget.exercise.util.OptionUtil
import com.youdao.ydmaterial.utils.Utils

/**
 * 图片选项视图
 */
class ChoiceImageOptionView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr), ISelfCheckOptionView {

    /**
     * Number of taps allowed per page in practice mode: the first wrong tap shakes and can be
     * retried, and the second reveals the answer.
     */
    private val MAX_SELECT_COUNT = 2
    private var data: ExercisePage? = null
    private var options:List<String>? = null
    /**
     * Index of the correct tile in options, as returned by OptionUtil.shuffle; checkAnswer
     * compares it with each tile's R.id.index tag.
     */
    private var answerIndex: Int = 0
    private var rightView: View? = null
    /**
     * Tile whose result is currently shown, so that a later tap on a different tile can clear it
     * first.
     */
    private var lastSelectedView: View? = null
    private var selectCount = 0
    /**
     * False while a tap is being graded or shaken, and permanently once an answer is final; it
     * gates both clicks and touch interception.
     */
    private var selectable = true
    private var resultFeedback: ResultFeedback? = null
    private var isEvaluationMode = false
    private lateinit var maskDrawable: Drawable

    init {
        // Overlay drawn over a tile's image when its result is shown; it is applied only on API 23
        // and up, where View.setForeground exists.
        maskDrawable = ColorDrawable(context.resources.getColor(R.color.choice_image_mask))
    }

    /**
     * Resets tap state and rebuilds every tile; it must run before any tap and again for each new
     * page. If the options cannot be read, no tiles are added.
     */
    override fun setData(page: ExercisePage, isEvaluationMode: Boolean) {
        this.data = page
        this.isEvaluationMode = isEvaluationMode
        removeAllViews()
        selectable = true
        selectCount = 0
        initOptionData()
        val options = this.options ?: return
        val optionsSize = options.size
        if(optionsSize > 0) {
            val inflater = LayoutInflater.from(context)
            val marginHorizontal = Utils.dip2px(context, 10f)
            val marginVertical = Utils.dip2px(context, 28f)
            for (i in 0 until optionsSize) {
                val itemView =
                        inflater.inflate(R.layout.view_choice_image_option_item, this, false)
                // The tag carries the tile's position so checkAnswer can compare it with
                // answerIndex.
                itemView.setTag(R.id.index, i)
                itemView.setOnClickListener(onClickListener)
                // Each tile gets its right or wrong icon up front; setResult only toggles the
                // icon's visibility.
                if(i == answerIndex){
                    rightView = itemView
                    itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_exercise_right)
                }else{
                    itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_exercise_wrong)
                }
                val params = itemView.layoutParams as LayoutParams
                // Even indexes get a right margin and odd ones a left margin, giving 20dp between
                // the two tiles of a pair; each tile from index 2 on gets 28dp above it.
                if (i % 2 == 0) {
                    params.rightMargin = marginHorizontal
                } else {
                    params.leftMargin = marginHorizontal
                }
                if (i >= 2) {
                    params.topMargin = marginVertical
                }
                // The image loads only after layout gives the tile a width, so Glide can be asked
                // for a size that matches the tile.
                itemView.viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                if (itemView.width > 0) {
                                    val itemWidth = itemView.width
                                    // Keeps a 154:103 aspect ratio; for example, a 308px-wide tile
                                    // asks for a height of 206px.
                                    val itemHeight = (itemWidth / 154f * 103f).toInt()
                                    try {
                                        Glide.with(context)
                                                .load(
                                                        MediaManager.getInstance()
                                                                .localOrOnline(options[i])
                                                )
                                                .apply(
                                                        RequestOptions().centerInside().override(
                                                                itemWidth, itemHeight
                                                        )
                                                ).into(itemView.findViewById<RoundedImageView>(R.id.image))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // The listener is removed only after a load has started, so a
                                    // tile laid out at zero width keeps waiting for a later layout
                                    // pass.
                                    itemView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                                }
                            }
                        })
                addView(itemView)
            }
        }
    }

    private fun initOptionData() {
        // A missing or non-integer answerIndex falls back to 0.
        val index = data?.detail?.get("answerIndex")?.asIntOrNull() ?: 0
        val dataJsonElement = data?.detail?.get("options")
        if (dataJsonElement != null) {
            try {
                // Only JsonSyntaxException is caught here; when it is thrown, answerIndex and
                // options are not assigned.
                val source = GsonInstance.get().fromJson<List<String>>(dataJsonElement, object : TypeToken<List<String>>() {}.type)
                answerIndex = OptionUtil.shuffle(source, index)
                this.options = source

            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }

        }
    }

    private fun checkAnswer(curChoice: View) {
        // Locks the view at once so further taps are ignored while this one is handled.
        selectable = false
        selectCount++
        val index = curChoice.getTag(R.id.index) as Int
        // Grades by position, comparing the tapped tile's tag with answerIndex.
        val result = answerIndex == index
        // Evaluation mode reports the result at once and never unlocks, so only the first tap
        // counts until setData runs again.
        if (isEvaluationMode) {
            resultFeedback?.onFeedback(result,hasRetry())
            return
        } else {
            // Clears the previous tile's icon and mask before the new result is shown.
            if (lastSelectedView != null && lastSelectedView !== curChoice) {
                resetView(lastSelectedView!!)
            }
            lastSelectedView = curChoice

            if (result) {
                setResult(curChoice,true)
                resultFeedback?.onFeedback(result,hasRetry())
            } else {
                // On the first wrong tap the tile is shown, shaken, then reset and unlocked for a
                // retry; if the animation is cancelled, the view unlocks without resetting the
                // tile.
                if (selectCount < MAX_SELECT_COUNT) {
                    setResult(curChoice,false)
                    Techniques.Shake.getAnimator().setTarget(lastSelectedView).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            lastSelectedView?.let {
                                resetView(it)
                            }
                            selectable = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            selectable = true
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }
                    }).start()
                } else {
                    // On the second wrong tap the right tile is revealed and the tapped tile shows
                    // its wrong icon; the view stays locked.
                    setResult(rightView!!,true)
                    setResult(curChoice,true)
                    resultFeedback?.onFeedback(result,hasRetry())
                }
            }
        }
    }

    /**
     * Despite the parameter name, result only decides whether the tile's preset icon is visible;
     * the mask is applied either way.
     */
    private fun setResult(view: View, result: Boolean) {
        view.findViewById<ImageView>(R.id.icon).visibility = if (result) View.VISIBLE else View.INVISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById<RoundedImageView>(R.id.image).foreground =  maskDrawable
        }
    }

    /**
     * Hides the icon and removes the mask, returning a tile to its untapped look.
     */
    private fun resetView(view: View) {
        view.findViewById<ImageView>(R.id.icon).visibility = View.INVISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById<RoundedImageView>(R.id.image).foreground =  null
        }
    }


    override fun onResume() {
    }

    override fun onStop() {
    }

    override fun setResultFeedback(feedback: ResultFeedback) {
        this.resultFeedback = feedback
    }

    /**
     * True from the second graded tap on; for example, a correct pick after one miss reports
     * hasRetry as true.
     */
    private fun hasRetry() = selectCount > 1

    private val onClickListener = OnClickListener {
        if (selectable)
            checkAnswer(it)
    }

    /**
     * Claiming touches while locked keeps them from reaching the tiles.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (!selectable) {
            true
        } else super.onInterceptTouchEvent(ev)
    }
}
