/*
 * Binds one page of a lesson list: either a level-test card or a lesson card with its exercise
 * rows. setData picks the path by checking whether the data is a LevelEvaluationWrapper. Both
 * paths fill the same header views, cover image and exercise_container found inside this layout,
 * so those children must exist before setData is called. Lesson binding reuses ExerciseItemView
 * rows in place and trims any extras, while level binding clears the container first. Row taps and
 * cover taps on lesson cards go through onClickExerciseItem, which either opens ExerciseActivity
 * or explains why the exercise can't be opened.
 */
package com.youdao.crackingenglish.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.ExerciseActivity
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.dialog.PurchaseDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.LessonStatus
import com.youdao.crackingenglish.model.lesson.LevelEvaluationResult
import com.youdao.crackingenglish.model.lesson.LevelEvaluationWrapper
import com.youdao.crackingenglish.model.lesson.UserExercise
import com.youdao.crackingenglish.model.lesson.UserLesson
import com.youdao.crackingenglish.model.lesson.UserLessonExercises
import com.youdao.crackingenglish.model.payment.PermissionStatus

import java.text.DecimalFormat

class LessonExercisePageView : RelativeLayout {
    private var data: UserLessonExercises? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Each call rebinds the header, cover and rows, so one view can be bound again to a different
     * item.
     */
    fun setData(data: UserLessonExercises, pagePos: Int, pageCount: Int) {
        this.data = data
        if (data is LevelEvaluationWrapper) {
            setupLevelEvaluationData(data.levelEvaluationResult, pagePos, pageCount)
        } else {
            setupExerciseData(data, pagePos, pageCount)
        }
    }

    private fun setupLevelEvaluationData(data: LevelEvaluationResult, pagePos: Int, pageCount: Int) {
        findViewById<TextView>(R.id.lesson_name).setText(R.string.get_test_and_upgrade)
        // Pads to two digits, e.g. level 3 shows as "03".
        findViewById<TextView>(R.id.lesson_position).text = DecimalFormat("00").format(data.level)
        findViewById<TextView>(R.id.lesson).text = "Level"
        // Clears rows left from an earlier lesson binding, so exactly one level-test item is
        // shown.
        findViewById<LinearLayout>(R.id.exercise_container).removeAllViews()
        val childItem = LayoutInflater.from(context).inflate(R.layout.view_exercise_level_evaluation_item, findViewById<LinearLayout>(R.id.exercise_container), false) as LevelEvaluationItemView
        findViewById<LinearLayout>(R.id.exercise_container).addView(childItem)
        childItem.setData(data)


        // Levels 1 to 8 each have their own picture; any other value, such as 0 or 9, falls back
        // to the level 1 picture.
        val pic = when(data.level) {
            1 -> R.drawable.l1_pic
            2 -> R.drawable.l2_pic
            3 -> R.drawable.l3_pic
            4 -> R.drawable.l4_pic
            5 -> R.drawable.l5_pic
            6 -> R.drawable.l6_pic
            7 -> R.drawable.l7_pic
            8 -> R.drawable.l8_pic
            else -> R.drawable.l1_pic
        }

        findViewById<RoundedImageView>(R.id.image_view).setImageResource(pic)
        // Tapping the test item opens ExerciseActivity for this level's test without the lock and
        // purchase checks used for lesson exercises.
        childItem.setOnClickListener {
            val intent = ExerciseActivity.newLevelEvaluationIntent(context, data.level)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupExerciseData(data: UserLessonExercises, pagePos: Int, pageCount: Int) {
        // Uses nameCHN when it is non-null and non-empty, otherwise name.
        findViewById<TextView>(R.id.lesson_name).text = data.userLesson.nameCHN?.takeIf { it.isNotEmpty() } ?: data.userLesson.name
        // Position is 1-based: pagePos 0 shows "01".
        findViewById<TextView>(R.id.lesson_position).text = DecimalFormat("00").format(pagePos + 1)
        findViewById<TextView>(R.id.lesson).text = "Lesson"
        // Walk backwards through the exercises to pick the icon shown as the lesson cover
        var imgUrl: String? = null
        // A locked, unfinished exercise overwrites the choice. A finished or unlocked one is taken
        // only if nothing is chosen yet, and otherwise ends the scan. Example: with A finished, B
        // unlocked, C and D locked, the scan takes D, then C, and stops at B, so C's icon is used.
        // If all are finished, the last one's icon is used. Empty icons are skipped, and imgUrl
        // stays null if no exercise has one.
        for (exercise in data.userExercises.asReversed()) {
            if (!TextUtils.isEmpty(exercise.icon)) {
                if (exercise.isFinished || exercise.status == LessonStatus.UNLOCKED) {
                    if (imgUrl == null) {
                        imgUrl = exercise.icon
                    } else {
                        break
                    }
                } else {
                    imgUrl = exercise.icon
                }
            }
        }
        // An exception from Glide is only printed, so the rows below are still bound.
        try {
            Glide.with(context).load(imgUrl).into(findViewById<RoundedImageView>(R.id.image_view))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val nCount = data.userExercises.size
        val layoutInflater = LayoutInflater.from(context)
        (0 until nCount).forEach { index ->
            // Reuse an existing item view where possible, otherwise replace the child with a new one
            val childItem = findViewById<LinearLayout>(R.id.exercise_container).getChildAt(index) as? ExerciseItemView ?: run {
                // A child at this index that is not an ExerciseItemView, such as a level-test
                // item, is removed. Past the end there is nothing to remove, and the new row is
                // appended.
                if (index < findViewById<LinearLayout>(R.id.exercise_container).childCount) {
                    findViewById<LinearLayout>(R.id.exercise_container).removeViewAt(index)
                }
                layoutInflater.inflate(R.layout.view_exercise_item, findViewById<LinearLayout>(R.id.exercise_container), false) as ExerciseItemView
            }
            // The listener is set on every bind, so a reused row opens the exercise now at its
            // index.
            setupOnClickExerciseListener(childItem, data.userExercises[index], data.userLesson)
            // Only freshly inflated rows have no parent; reused rows are already in place.
            if (childItem.parent == null) {
                findViewById<LinearLayout>(R.id.exercise_container).addView(childItem, index)
            }
            childItem.setData(data.userExercises[index])
        }
        // Drops rows left from a longer earlier lesson, e.g. 5 existing rows and 3 exercises
        // removes 2 rows starting at index 3.
        if (findViewById<LinearLayout>(R.id.exercise_container).childCount > nCount) {
            findViewById<LinearLayout>(R.id.exercise_container).removeViews(nCount, findViewById<LinearLayout>(R.id.exercise_container).childCount - nCount)
        }
        // The cover opens the last UNLOCKED exercise found by scanning from the end, or the first
        // exercise when none is unlocked. It does nothing for an empty list or when
        // Utils.isFastClick() returns true.
        findViewById<RoundedImageView>(R.id.image_view).setOnClickListener { view ->
            if (!Utils.isFastClick()) {
                val exercises = data.userExercises
                if (exercises != null) {
                    var selectExercise: UserExercise? = null
                    for (exercise in exercises.asReversed()) {
                        if (exercise.status == LessonStatus.UNLOCKED) {
                            selectExercise = exercise
                            break
                        }
                    }

                    if (selectExercise == null && !exercises.isEmpty()) {
                        selectExercise = exercises[0]
                    }
                    selectExercise?.let { onClickExerciseItem(view.context, it, data.userLesson) }
                }
            }
        }
    }

    private fun setupOnClickExerciseListener(childItem: View, exercise: UserExercise, lesson: UserLesson) {
        childItem.setOnClickListener { view ->
            if (!Utils.isFastClick()) {
                onClickExerciseItem(view.context, exercise, lesson)
            }
        }
    }

    companion object {
        internal fun onClickExerciseItem(context: Context, exercise: UserExercise, lesson: UserLesson) {
            // The exercise opens only when neither it nor its lesson is LOCKED.
            if (exercise.status == LessonStatus.LOCKED || lesson.status == LessonStatus.LOCKED) {
                val permissionStatus = LevelUnitManager.getPermissionStatus()
                // && binds tighter than ||. A locked exercise in an unlocked lesson, or any lock
                // when the permission is BUYED, gets the three-star toast. Other cases, such as a
                // locked lesson without BUYED, show the purchase dialog.
                if (lesson.status == LessonStatus.UNLOCKED && exercise.status == LessonStatus.LOCKED || permissionStatus == PermissionStatus.BUYED) {
                    toast("做到3颗星后，才能做下一个练习")
                } else {
                    PurchaseDialog.showPurchaseDialog(context)
                }
            } else {
                context.startActivity(ExerciseActivity.newIntent(context, exercise))
            }
        }
    }

}
