/*
 * Runs a sentence-ordering exercise: the page's "options" JSON list is taken as the correct order,
 * and a shuffled copy is shown in a RecyclerView that the user reorders by dragging each row's
 * handle. On submit, the adapter's current order is compared with the correct list, a score is
 * recorded, and the page either lets the user retry or shows the correct order and an analysis.
 * onFinishInflate must run before setupView, because initOptionData fills the adapter that
 * onFinishInflate creates; data, exerciseId and onPageFinishedListener must also be assigned
 * before setupView.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.widget.exercise.common.ScoreBottomBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.ResultUtil
import com.youdao.crackingenglish.widget.exercise.util.addScore
import com.youdao.ydmaterial.utils.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * 排序题
 */
class SortSentencePageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {
    override lateinit var data: ExercisePage
    override lateinit var exerciseId: String
    override lateinit var onPageFinishedListener: OnPageFinishedListener

    /**
     * Shuffled copy of answers, in the order first shown to the user.
     */
    private var options: List<String>? = null
    /**
     * The options in the order they arrive from JSON, used as the correct sequence.
     */
    private var answers: List<String>? = null
    private lateinit var adapter: MyAdapter
    /**
     * Counts submits on this page; drives hasRetry and the limit on retries.
     */
    private var submitCount = 0

    override fun setupView() {
        initOptionData()
        findViewById<TextView>(R.id.submit_button).setOnClickListener {
            submit()
        }
        findViewById<ScoreBottomBar>(R.id.score_bottom_bar).setOnNextClickListener {
            onPageFinished()
        }
    }

    private fun onPageFinished() {
        onPageFinishedListener.onPageFinished(this@SortSentencePageView, data)
    }

    override fun onResume() {
    }

    override fun onStop() {
        Pronouncer.stopAll()
    }

    /**
     * A missing "options" key gives empty lists; if detail is null, nothing is set. Example:
     * ["I","am","here"] becomes answers, and options is a shuffled copy such as ["here","I","am"],
     * which can also come out in the correct order.
     */
    private fun initOptionData() {
        data.detail?.let {
            var fromJson: List<String>? = null
            it["options"]?.let {
                // The anonymous TypeToken subclass keeps the generic List<String> type for Gson.
                fromJson = GsonInstance.get().fromJson(it, object : TypeToken<List<String>>() {}.type)
            }
            if (fromJson == null)
                fromJson = ArrayList<String>()
            answers = fromJson
            options = arrayListOf<String>().apply {
                addAll(answers!!)
                Collections.shuffle(this)
            }
            adapter.setData(options!!, answers!!)
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only vertical dragging is allowed and no swipe directions are given.
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }

            override fun isLongPressDragEnabled(): Boolean {
                // Drags start only from the handle's touch listener in MyViewHolder, not from a
                // long press on the row.
                return false
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Called each time the dragged row passes a neighbour, so the adapter's list stays
                // in step with what is on screen.
                adapter.swap(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Clears the pressed look that the handle's touch listener sets when a drag
                // starts.
                viewHolder.itemView.findViewById<TextView>(R.id.text).isPressed = false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })

        adapter = MyAdapter(context, itemTouchHelper)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
        // Adds a 16dp gap above every row except the first.
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpacesItemDecoration(Utils.dip2px(context, 16f)))
    }

    private fun showAnswer() {
        adapter.changeToCheckMode(true)
    }

    private fun hideAnswer() {
        adapter.changeToCheckMode(false)
    }

    @SuppressLint("RxLeakedSubscription", "CheckResult")
    private fun submit() {
        // Incremented first, so hasRetry is already true during the second submit.
        submitCount++
        findViewById<TextView>(R.id.submit_button).isEnabled = false

        // 计算结果
        var isAllRight = true
        // Compares position by position; options is a permutation of answers, so both lists have
        // the same size.
        for ((index, s) in adapter.getResult().withIndex()) {
            if (!TextUtils.equals(s, answers!![index])) {
                isAllRight = false
                break
            }
        }
        // All or nothing: any misplaced item scores 0.
        val ratio = if (isAllRight) 100 else 0
        val resultType = ResultManager.exercise(exerciseId).addScore(data.pageId!!, data.score, ratio, hasRetry())
        // In evaluation mode the page hands off right after scoring, without showing marks or
        // analysis.
        if (isEvaluationMode) {
            onPageFinished()
            return
        }

        // 展示结果
        if (!isAllRight && submitCount < MAX_SUBMIT_COUNT) {
            // GO 继续做题
            Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
                // Runs one second after the marks appear, returning the rows to drag mode for
                // another attempt.
                hideAnswer()
                findViewById<TextView>(R.id.submit_button).isEnabled = true
            }, Functions.emptyConsumer())
        } else {
            // 展示正确答案
            findViewById<ScoreBottomBar>(R.id.score_bottom_bar).showNext()
            // Reached when the answer is right or on the second submit. Example: wrong, wrong
            // gives submitCount 1, so retry, then 2, so analysis.
            showAnalysis()
            ResultUtil.playAnalysisAudioWithResult(data, resultType)
        }
        // Runs in both branches; in the retry branch the marks show during the one-second timer.
        showAnswer()
    }

    /**
     * Lists the correct order as plain text rows, with a 17dp top margin on every row after the
     * first.
     */
    private fun showAnalysis() {

        val inflater = LayoutInflater.from(context)
        val spaceMargin = Utils.dip2px(context, 17f)
        answers!!.forEachIndexed({ index: Int, s: String ->
            val textView = inflater.inflate(R.layout.view_sort_sentence_analysis_item, findViewById<LinearLayout>(R.id.analysis_container), false) as TextView
            textView.text = s
            findViewById<LinearLayout>(R.id.analysis_container).addView(textView)
            if (index != 0) {
                (textView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = spaceMargin
            }
        })

        findViewById<TextView>(R.id.analysis_label).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.analysis_container).visibility = View.VISIBLE
    }


    /**
     * True from the second submit on; passed to addScore.
     */
    private fun hasRetry(): Boolean {
        return submitCount > 1
    }


    /**
     * With 2, the user gets one retry after a wrong first attempt.
     */
    private val MAX_SUBMIT_COUNT = 2


    /**
     * Keeps its own copies of both lists, so setData later replaces them without touching the
     * page's lists.
     */
    private class MyAdapter(context: Context, private val itemTouchHelper: ItemTouchHelper) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        fun setData(options: List<String>, answers: List<String>) {
            this.answers.clear()
            this.answers.addAll(answers)
            this.options.clear()
            this.options.addAll(options)
        }

        private val options: MutableList<String> = mutableListOf()
        private val answers: MutableList<String> = mutableListOf()
        private val inflater = LayoutInflater.from(context)

        private var isCheckMode = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = inflater.inflate(R.layout.view_sort_sentence_item, parent, false)
            return MyViewHolder(itemTouchHelper, view)
        }

        /**
         * Moves the item at from to to by swapping neighbours, shifting the items in between by
         * one. Example: [a,b,c] with from 0 and to 2 becomes [b,a,c], then [b,c,a]. The condition
         * from >= to + 1 is the same as from > to; when they are equal, the list is unchanged.
         */
        fun swap(from: Int, to: Int) {
            if (from < to) {
                for (i in from until to) {
                    Collections.swap(options, i, i + 1)
                }
            } else if (from >= to + 1) {
                for (i in from downTo to + 1) {
                    Collections.swap(options, i, i - 1)
                }
            }
            notifyItemMoved(from, to)
        }

        /**
         * Rebinds every row so that the icons and handles switch together.
         */
        fun changeToCheckMode(isCheckMode: Boolean) {
            this.isCheckMode = isCheckMode
            notifyDataSetChanged()
        }

        /**
         * A read-only view of the live list, so it reflects any later moves.
         */
        fun getResult(): List<String> {
            return Collections.unmodifiableList(options)
        }

        override fun getItemCount() = options.size

        /**
         * In check mode, each row is judged only against the answer at the same position.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val text = options[position]
            if (isCheckMode) {
                val answer = answers[position]
                holder.setData(text, answer, true)
            } else {
                holder.setData(text)
            }
        }

        private class MyViewHolder(itemTouchHelper: ItemTouchHelper, itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setData(option: String) {
                setData(option, null, false)
            }

            /**
             * Check mode shows a right or wrong icon and hides the drag handle, so rows cannot be
             * dragged while marked.
             */
            fun setData(option: String, answer: String?, isCheckMode: Boolean) {
                itemView.findViewById<TextView>(R.id.text).text = option
                if (isCheckMode) {
                    if (TextUtils.equals(option, answer)) {
                        itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_exercise_right)
                    } else {
                        itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_exercise_wrong)
                    }
                    itemView.findViewById<ImageView>(R.id.sort_button).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.sort_button).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
                }
            }

            /**
             * Starts the drag on the first touch of the handle; returning false leaves the event
             * unconsumed.
             */
            init {
                itemView.findViewById<ImageView>(R.id.sort_button).setOnTouchListener { _, motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(this@MyViewHolder)
                        itemView.findViewById<TextView>(R.id.text).isPressed = true
                    }
                    false
                }
            }
        }
    }

    /**
     * Gives every row except the first (adapter position 0) a top offset, spacing the rows apart.
     */
    private class SpacesItemDecoration(private val top: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.top = this.top
        }
    }

}
