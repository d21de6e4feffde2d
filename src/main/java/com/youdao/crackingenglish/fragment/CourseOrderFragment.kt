/*
 * Loads the user's course orders once the views are built and shows them in a scrolling list.
 * initViews sets up the RecyclerView and adapter, then refreshData fetches every order on an IO
 * thread and delivers the result on the main thread. Each outcome switches the screen to exactly
 * one state: loading, the order list or an empty-data text, or a retry view on failure. The
 * adapter keeps its own copy of the orders, and each row formats price and time with formatters
 * shared by all rows.
 */
package com.youdao.crackingenglish.fragment

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.getStringResource
import com.youdao.crackingenglish.fragment.base.BaseFragment
import com.youdao.crackingenglish.model.payment.Order
import com.youdao.crackingenglish.network.api.PaymentApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_course_order.*
import kotlinx.android.synthetic.main.view_course_order_item.view.*
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CourseOrderFragment : BaseFragment() {

    /**
     * The in-flight order request, kept so refreshData can skip a second call while one is still
     * running; null before the first request.
     */
    private var listAllOrderTask: Disposable? = null

    private lateinit var adapter: MyAdapter

    override fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(activity)
        adapter = MyAdapter(context!!)
        recycler_view.adapter = adapter
        OverScrollDecoratorHelper.setUpOverScroll(recycler_view, 0)

        // Loading starts as soon as the views exist, so the list is requested each time initViews
        // runs.
        refreshData()
    }

    private fun refreshData() {
        // A request is still running
        if (listAllOrderTask?.isDisposed == false) {
            return
        }
        showLoading()
        listAllOrderTask = ApiServiceProviders.of()
                .get(PaymentApiService::class.java)
                .listAllOrder()
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.isOk()) {
                        showView(it.orders)
                    } else {
                        // Throwing inside the success consumer makes RxJava route the response
                        // into the error consumer below, so a non-OK response shows the error view
                        // like a network failure; it is not retried, since retry sits upstream.
                        throw BadResponseException(it)
                    }
                }, Consumer {
                    showError()
                    // The error goes to LoginChecker only while the fragment still has an
                    // activity.
                    activity?.apply {
                        LoginChecker.checkLogin(this, it)
                    }
                })
        addAutoDispose(listAllOrderTask)
    }

    private fun showLoading() {
        bounce_view.visibility = View.VISIBLE
        loading_view.show()
        no_network_view.hide()
        recycler_view.visibility = View.GONE
        empty_data_text.visibility = View.GONE
    }

    private fun showView(orders: List<Order>?) {
        bounce_view.visibility = View.GONE
        loading_view.hide()
        no_network_view.hide()
        // On null or empty orders the adapter is left untouched; its old rows are only hidden.
        if (orders.isNullOrEmpty()) {
            recycler_view.visibility = View.GONE
            empty_data_text.visibility = View.VISIBLE
        } else {
            recycler_view.visibility = View.VISIBLE
            empty_data_text.visibility = View.GONE
            // Non-null here because isNullOrEmpty returned false.
            adapter.setData(orders!!)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showError() {
        bounce_view.visibility = View.VISIBLE
        loading_view.hide()
        no_network_view.show()
        recycler_view.visibility = View.GONE
        empty_data_text.visibility = View.GONE
        // The listener is set again on every error; fast repeated taps are dropped, and
        // refreshData itself ignores taps while a request runs.
        no_network_view.setOnRetryClick(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Utils.isFastClick()) {
                    return
                }
                refreshData()
            }
        })
    }


    override fun layoutId(): Int {
        return R.layout.fragment_course_order
    }

    private class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(order: Order) {
            itemView.title_view.text = order.productName
            // Prices are divided by 100 and "#.##" drops trailing zeros, e.g. 1990 gives "19.9"
            // and 2000 gives "20".
            itemView.price_view.text = priceFormatter.format(order.totalPrice / 100f)
            itemView.order_status.text = order.orderStatus.value.getStringResource()
            // createTime is read as milliseconds since the epoch and printed in the device's
            // default time zone.
            itemView.create_time.text = timeFormatter.format(Date(order.createTime))
            itemView.order_id.text = order.orderId
        }

        companion object {
            /**
             * Both formatters are shared by every row holder.
             */
            private val priceFormatter = DecimalFormat("#.##", DecimalFormatSymbols(Locale.CHINA))
            private val timeFormatter = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA)
        }
    }

    private class MyAdapter(context: Context) : RecyclerView.Adapter<OrderViewHolder>() {

        /**
         * The adapter's own copy of the orders, so later changes to the caller's list don't reach
         * it.
         */
        private val data = mutableListOf<Order>()

        private val inflater = LayoutInflater.from(context)

        /**
         * Replaces all rows but doesn't notify the RecyclerView; the caller must call
         * notifyDataSetChanged, as showView does.
         */
        fun setData(list: Collection<Order>) {
            data.clear()
            data.addAll(list)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
            return OrderViewHolder(inflater.inflate(R.layout.view_course_order_item, parent, false))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
            holder.setData(data[position])
        }

    }

}
