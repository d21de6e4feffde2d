/*
 * Shows the user's current course subscription status. Setting up the views fetches the authority
 * list from the payment API on an IO thread and stores each authority in LevelUnitManager. Back on
 * the main thread, the fragment switches among loading, content and error states. bindData reads
 * the main and trial authorities back from LevelUnitManager, so updateAuthority must run before
 * showView. The request's Disposable is kept in a field to block duplicate requests and is handed
 * to addAutoDispose.
 */
package com.youdao.crackingenglish.fragment

import android.view.View
import android.widget.RelativeLayout
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.router.WebRouter
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.fragment.base.BaseFragment
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.network.api.PaymentApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_current_course.*
import java.text.SimpleDateFormat

/**
 * 现有课程
 */

class CurrentCourseFragment : BaseFragment() {
    /**
     * Holds the latest authorities request; refreshData starts a new one only when this is null or
     * already disposed.
     */
    private var listAuthoritiesTask: Disposable? = null

    override fun layoutId(): Int {
        return R.layout.fragment_current_course
    }

    override fun initViews() {
        refreshData()
        // A continuous main authority calls openAutoPayment with false when permanent and true
        // otherwise; a missing or non-continuous main authority opens the payment web page
        // instead.
        card_view.setOnClickListener {
            if (Utils.isFastClick()) {
                return@setOnClickListener
            }
            val authority = LevelUnitManager.getMainAuthority()
            if (authority != null && authority.continuous) {
                if (authority.permanent) {
                    openAutoPayment(false);
                } else {
                    openAutoPayment(true);
                }
            } else {
                // activity is null when the fragment is not attached, and then nothing opens.
                val activity = this.activity
                if (activity != null) {
                    WebRouter.openPayment(activity)
                }
            }
        }

    }

    private fun openAutoPayment(serviceActive: Boolean) {
    }

    private fun refreshData() {
        // a request still running is not started again
        listAuthoritiesTask?.let {
            if (!it.isDisposed) {
                return
            }
        }
        showLoading()
        // retry(1) resubscribes once, so a failing call is tried at most twice before the error
        // consumer runs. The BadResponseException thrown for a non-OK response is not retried,
        // because retry sits upstream of the subscriber; it goes straight to the error consumer.
        listAuthoritiesTask = ApiServiceProviders.of().get(PaymentApiService::class.java)
            .listAuthorities()
            .retry(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { listAuthorities ->
                if (!listAuthorities.isOk())
                throw BadResponseException(listAuthorities)
                else
                {
                // A null authorities list skips the update loop but still calls showView, which
                // then shows whatever LevelUnitManager already held.
                if (listAuthorities.authorities != null)
            for (authority in listAuthorities.authorities!!) {
                LevelUnitManager.updateAuthority(authority)
                }
                showView()
             }
            }, Consumer { throwable ->
                showError()
                // The error state is shown first, then the throwable is passed to LoginChecker
                // together with the host activity.
                activity?.let {
            LoginChecker.checkLogin(it, throwable)
        }

            })
        addAutoDispose(listAuthoritiesTask)
    }

    private fun showView() {
        // Without any authority, bindData shows the no-course state, which stays in place.
        if (!bindData()) {
            loading_view.hide()
            return
        }
        current_course_detail_title.visibility = View.VISIBLE
        current_course_detail_line_1.visibility = View.VISIBLE
        current_course_detail_line_2.visibility = View.VISIBLE
        card_view.visibility = View.VISIBLE
        loading_view.hide()
        no_network_view.hide()
    }

    /**
     * Runs before every request, hiding both the content views and the error view.
     */
    private fun showLoading() {
        current_course_detail_title.visibility = View.GONE
        current_course_detail_line_1.visibility = View.GONE
        current_course_detail_line_2.visibility = View.GONE
        card_view.visibility = View.GONE
        loading_view.show()
        no_network_view.hide()
    }

    private fun showError() {
        current_course_detail_title.visibility = View.GONE
        current_course_detail_line_1.visibility = View.GONE
        current_course_detail_line_2.visibility = View.GONE
        card_view.visibility = View.GONE
        loading_view.hide()
        no_network_view.show()
        // The retry listener is set again on every error. This matters because bindData's
        // no-course branch replaces it with one that opens the payment page.
        no_network_view.setOnRetryClick {
            if (Utils.isFastClick()) {
                return@setOnRetryClick
            }
            refreshData()
        }
    }

    private fun bindData(): Boolean {
        val mainAuthority = LevelUnitManager.getMainAuthority()
        val trialAuthority = LevelUnitManager.getTrialAuthority()
        time_limited.visibility = View.GONE
        if (mainAuthority != null) {
            if (mainAuthority.continuous) {
                detail_view.setText(R.string.course_status_continue)
                if (mainAuthority.permanent) {
                    tag_view.setText(R.string.close_continue_payment)
                    tag_view.setBackgroundResource(R.drawable.bg_current_course_blue_tag)
                } else {
                    tag_view.setText(R.string.open_continue_payment)
                    tag_view.setBackgroundResource(R.drawable.bg_current_course_tag)
                }
            } else {
                // Integer division truncates. For example, an end time 36 hours away gives
                // 129600000 / 86400000 = 1 day. An expired service gives a negative value, which
                // is clamped to 0.
                var days = (mainAuthority.serviceEndTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)
                if (days < 0) {
                    days = 0
                }
                tag_view.setText(R.string.goto_renew)
                tag_view.setBackgroundResource(R.drawable.bg_current_course_tag)
                detail_view.text = resources.getString(R.string.remain_days, days)
                val intTime = mainAuthority.serviceEndTime
                // The pattern puts the literal 到期 after the date. The date uses the device's
                // default locale and time zone.
                time_limited.text = SimpleDateFormat("yyyy.MM.dd到期").format(mainAuthority.serviceEndTime)
                time_limited.visibility = View.VISIBLE
            }
        } else if (trialAuthority != null) {
            detail_view.setText(R.string.course_status_trial)
            tag_view.setText(R.string.buy_now)
            tag_view.setBackgroundResource(R.drawable.bg_current_course_tag)
        } else {
            // The no-course state reuses no_network_view with its own icon and texts. Its retry
            // action opens the payment page rather than reloading.
            no_network_view.setOnRetryClick {
                activity?.let { WebRouter.openPayment(it) }
            }
            no_network_view.setIcon(R.drawable.no_class_white_statuspage_pic)
            no_network_view.setText(R.string.no_course_title)
            no_network_view.setDescribeText(R.string.no_course_hint)
            no_network_view.show()
            return false
        }
        // wave_view sits below time_limited with a 23dp top margin when the expiry date is
        // visible, and otherwise below title_view with 29dp. Calling addRule with BELOW again
        // replaces the earlier anchor.
        val layoutParams = wave_view.layoutParams as RelativeLayout.LayoutParams
        if (time_limited.visibility == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.BELOW, time_limited.id)
            layoutParams.topMargin = com.youdao.ydmaterial.utils.Utils.dip2px(context, 23f)
        } else {
            layoutParams.topMargin = com.youdao.ydmaterial.utils.Utils.dip2px(context, 29f)
            layoutParams.addRule(RelativeLayout.BELOW, title_view.id)
        }

        wave_view.layoutParams = layoutParams
        return true
    }
}
