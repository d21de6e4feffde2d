/*
 * Fills one exercise row from a UserExercise: its name, the category description and icon from
 * LevelUnitManager, and a star rating. setData is the only entry point. It looks up child views
 * with findViewById, so the children with ids name, icon, type and ratingBar must already be
 * inside this layout when it runs.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.AppCompatRatingBar
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.LessonStatus
import com.youdao.crackingenglish.model.lesson.UserExercise

class ExerciseItemView: LinearLayout {

    private var data: UserExercise? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    fun setData(userExercise: UserExercise) {
        this.data = userExercise
        if (this.data != null) {
            val name = userExercise.name
            val categoryInfo = LevelUnitManager.getCategoryInfo(this.data!!.category)
            // The category picks the placeholder drawable, and LOCKED status picks its lock
            // variant; for example LISTENING while LOCKED gives ic_listening_lock. Any category
            // not listed gets the generic unknown-type drawable.
            val typePic = when (this.data!!.category) {
                "WARMUP" -> {
                    if (userExercise.status == LessonStatus.LOCKED) R.drawable.ic_warmup_lock else R.drawable.ic_warmup_unlock
                }
                "LISTENING" ->
                    if (userExercise.status == LessonStatus.LOCKED) R.drawable.ic_listening_lock else R.drawable.ic_listening_unlock
                "OPENMOUTH" ->
                    if (userExercise.status == LessonStatus.LOCKED) R.drawable.ic_practice_lock else R.drawable.ic_practice_unlock
                "SPEAKING" ->
                    if (userExercise.status == LessonStatus.LOCKED) R.drawable.ic_speaking_lock else R.drawable.ic_speaking_unlock
                else -> R.drawable.ic_unknown_exercise_type
            }
            findViewById<TextView>(R.id.name).text = name
            // A locked exercise shows the category's disabled icon and an unlocked one shows the
            // normal icon, matching the lock choice made for the placeholder.
            val finalCategoryIcon = if (userExercise.status == LessonStatus.LOCKED) categoryInfo.iconDisabled else categoryInfo.icon
            // Glide shows typePic until finalCategoryIcon loads into the icon view. Exceptions
            // thrown while setting up the request are only printed, so the description and rating
            // below are still filled in.
            try {
                Glide.with(context)
                        .setDefaultRequestOptions(RequestOptions().placeholder(typePic))
                        .load(finalCategoryIcon)
                        .into(findViewById<ImageView>(R.id.icon))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<TextView>(R.id.type).text = categoryInfo.description
            // The rating bar is capped at 4 steps. Its progress comes from
            // LevelUnitManager.getStarNum applied to the better of the two scores; for example,
            // lastScore 60 and maxScore 85 rate the score 85.
            findViewById<AppCompatRatingBar>(R.id.ratingBar).max = 4
            findViewById<AppCompatRatingBar>(R.id.ratingBar).progress = LevelUnitManager.getStarNum(maxOf(userExercise.lastScore, userExercise.maxScore))

        }

    }
}
