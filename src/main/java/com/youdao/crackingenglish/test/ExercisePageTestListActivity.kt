/*
 * Lists named sample exercise pages read from a bundled JSON asset and opens the chosen one in
 * ExercisePageTestActivity. initTestData reads and parses the asset on the io scheduler and hands
 * the array to the adapter on the main thread. Each element of the array is an object: its first
 * key becomes the row label, and its value, written back out as JSON text, becomes the page data.
 * The subscription is registered with addAutoDispose. A read or parse error shows a long toast
 * with the error message.
 */
package com.youdao.crackingenglish.test

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.google.gson.JsonArray

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.BaseActivity
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.toastLong

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.InputStreamReader

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter

class ExercisePageTestListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_exercise_test_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created before initTestData runs, so the lateinit field is set by the
        // time the main-thread callback uses it.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = MyAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Adds a bounce effect when the list is over-scrolled vertically.
        VerticalOverScrollBounceEffectDecorator(
            RecyclerViewOverScrollDecorAdapter(
                findViewById(
                    R.id.recycler_view
                )
            )
        )
        initTestData()
        findViewById<ImageButton>(R.id.toolbar_navigation)
            .setOnClickListener {
                finish()
            }
    }

    private lateinit var adapter: MyAdapter

    private fun initTestData() {
        // Emits exactly one parsed array and then completes. Exceptions thrown inside create reach
        // the error callback below.
        val disposable = Observable.create<JsonArray?> {
            val inputStream =
                assets.open("test/ExercisePageTestData.json")
            val reader = BufferedReader(
                InputStreamReader(inputStream)
            )
            it.onNext(
                reader.use { GsonInstance.get().fromJson<JsonArray>(
                    reader,
                    JsonArray::class.java
                ) }
            )
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe({
                // Replaces the whole list at once, so a full notifyDataSetChanged follows.
                adapter.setData(it!!)
                adapter.notifyDataSetChanged()
            }, {
                toastLong("哥，你的数据有问题诶：${it.message}")
            })
        addAutoDispose(disposable)
    }


    /**
     * Holds no rows until setData is called, and data is replaced only as a whole.
     */
    private class MyAdapter(context: Context) : RecyclerView.Adapter<MyViewHolder>() {
        fun setData(data: JsonArray) {
            this.data = data
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                inflater.inflate(
                    R.layout.view_exercise_test_page_list_item,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            // Reports zero rows while the asset is still loading or after it failed to load.
            return data?.size() ?: 0
        }

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var data: JsonArray? = null

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            data?.let {
                // Each element must be a JSON object. For example, {"Choice": {"a": 1}} yields the
                // label "Choice" and the data string {"a":1}. Only the first key is used, and an
                // empty object makes first() throw.
                val obj = it[position].asJsonObject
                val key = obj.keySet().first()
                holder.setData(key, obj[key].toString())
            }
        }

    }

    private class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(name: String, data: String) {
            this.data = data
            (itemView as TextView).text = name
            this.name = name

            // The listener is set again on every bind and captures the current arguments, so a
            // recycled row opens the page it now shows.
            itemView.setOnClickListener {
                ExercisePageTestActivity.startActivity(
                    itemView.context,
                    name, data
                )
            }
        }

        /**
         * These are stored on each bind, but the click listener reads the setData parameters, not
         * these fields.
         */
        var name: String? = null
        var data: String? = null
    }


}
