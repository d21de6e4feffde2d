/*
 * Shows today's study progress as a progress bar, studied minutes against planned minutes, total
 * minutes, a punch-in day count and a score-rank percentage. The property setters write straight
 * into the views that init inflates, so init must run first, and every constructor calls it.
 * showCommon, showPunchIn and showShare switch the view between plain progress, punch-in and share
 * modes. Punch-in mode offers a one-time goal dialog and a button that both lead to doPunchIn,
 * which on success moves the view into share mode. Both network calls run on an IO thread, deliver
 * on the main thread and keep a Disposable that onDestroy cancels.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.dialog.ShareDialog
import com.youdao.crackingenglish.network.api.RankApiService
import com.youdao.crackingenglish.network.api.UserApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.network.response.BaseResponse
import com.youdao.crackingenglish.network.response.SuccessResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class StudyStateView : RelativeLayout {

    /**
     * Handles for the latest requests, kept so onDestroy can cancel them.
     */
    private var getScoreRateTask: Disposable? = null
    private var punchInTask: Disposable? = null
    private var hasShowPunchInDialog = false

    /**
     * The setter also sets the progress bar's max and shows whole minutes padded to two digits
     * with a "min" suffix, e.g. 1500 gives 25 and "25min", and 300 gives "05min"; leftover seconds
     * are dropped by integer division.
     */
    var planSecond = 0
        set(value) {
            field = value
            this.findViewById<ProgressBar>(R.id.study_progress).max = value
            val min = field / 60
            val planTime = (if (min < 10) "0" + min else "" + min) + "min"
            this.findViewById<TextView>(R.id.study_time_plan).text = planTime
        }
    /**
     * The setter moves the bar against the max set by planSecond and pads minutes the same way
     * without a suffix, e.g. 125 gives "02"; values of 100 minutes or more show all their digits.
     */
    var studySecond = 0
        set(value) {
            field = value
            this.findViewById<ProgressBar>(R.id.study_progress).progress = value
            val min = field / 60
            this.findViewById<TextView>(R.id.study_time).text = if (min < 10) "0" + min else "" + min
        }
    /**
     * Whole minutes are passed to the total_study_time string, e.g. 3599 gives 59.
     */
    var totalStudySecond = 0
        set(value) {
            field = value
            this.findViewById<TextView>(R.id.study_time_total).text =
                    resources.getString(R.string.total_study_time, field / 60)
        }

    /**
     * doPunchIn increments this after a successful punch-in, which runs the setter and updates the
     * label.
     */
    var punchInDay = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.punch_in_day).text = "" + field
        }

    /**
     * Cleared after the first successful punch-in, so the share dialog opens by itself only once
     * per view; later shares go through the share button.
     */
    private var autoShare = true

    /**
     * The layout is attached to this view, so later findViewById lookups find its children.
     */
    protected fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_study_state, this, true)
    }

    /**
     * Retries the request up to two more times on error and shows the rate as a rounded
     * percentage, e.g. 0.456 gives "46". A response that is not ok is thrown inside the success
     * consumer, and RxJava then passes it to the error consumer, which logs it and hands it to
     * LoginChecker.
     */
    fun refreshScoreRate() {
        getScoreRateTask = ApiServiceProviders.of().get<RankApiService>(RankApiService::class.java)
                .getScoreRate()
                .retry(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<RankApiService.Responses.GetScoreRate> {
                    override fun accept(rate: RankApiService.Responses.GetScoreRate) {
                        if (rate.isOk()) {
                            findViewById<TextView>(R.id.study_score_rank_ratio).text = "" + Math.round((rate.rate * 100.0))
                        } else
                            throw BadResponseException(rate)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        Timber.e(e, "get score rate error")
                        if (context != null)
                            LoginChecker.checkLogin(context, e)
                    }
                })
    }

    /**
     * Either task may still be null if its request never started.
     */
    fun onDestroy() {
        getScoreRateTask?.dispose()
        punchInTask?.dispose()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * The goal dialog appears here only on the first call; later calls just switch the mode and
     * rebind the button.
     */
    fun showPunchIn() {
        hidePlan()
        findViewById<TextView>(R.id.punch_in).visibility = View.VISIBLE
        findViewById<TextView>(R.id.share).visibility = View.GONE
        showPunchInDialog()
        findViewById<TextView>(R.id.punch_in).setOnClickListener {
            doPunchIn()
        }
    }

    /**
     * INVISIBLE keeps the space of the plan labels in the layout, while the unit and total labels
     * come back.
     */
    private fun hidePlan() {
        findViewById<TextView>(R.id.study_time_unit).visibility = View.VISIBLE
        findViewById<TextView>(R.id.study_time_total).visibility = View.VISIBLE
        findViewById<TextView>(R.id.study_time_slash).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.study_time_plan).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.punch_in_hint).visibility = View.INVISIBLE
    }

    /**
     * Utils.isFastClick filters rapid taps so repeated share dialogs are not opened.
     */
    fun showShare() {
        hidePlan()
        findViewById<TextView>(R.id.punch_in).visibility = View.GONE
        findViewById<TextView>(R.id.share).visibility = View.VISIBLE
        findViewById<TextView>(R.id.share).setOnClickListener {
            if (!Utils.isFastClick()) {
                ShareDialog.shareFromAdPosition(context)
            }
        }
    }

    /**
     * Share mode is judged only from the share button's visibility.
     */
    fun iShowingShare(): Boolean {
        return findViewById<TextView>(R.id.share).visibility == View.VISIBLE
    }

    /**
     * Default mode, showing studied time over plan with the hint and with neither button.
     */
    fun showCommon() {
        findViewById<TextView>(R.id.study_time_unit).visibility = View.GONE
        findViewById<TextView>(R.id.study_time_total).visibility = View.GONE
        findViewById<TextView>(R.id.study_time_plan).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.study_time_slash).visibility = View.VISIBLE
        findViewById<TextView>(R.id.study_time_plan).visibility = View.VISIBLE
        findViewById<TextView>(R.id.punch_in_hint).visibility = View.VISIBLE
        findViewById<TextView>(R.id.punch_in).visibility = View.GONE
        findViewById<TextView>(R.id.share).visibility = View.GONE
    }

    // The goal-reached dialog is shown at most once per view
    private fun showPunchInDialog() {
        // The flag is set even when show throws, so a failed dialog is not tried again.
        if (!hasShowPunchInDialog) {
            val dialog = CommonAlertDialogBuilder.create(context, "目标达成",
                    "太棒了！你已完成今日学习目标，明天继续！",
                    positiveClick = DialogInterface.OnClickListener { dialog, i ->
                        doPunchIn()
                        dialog.dismiss()
                    }).create()
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            hasShowPunchInDialog = true
        }
    }

    /**
     * Uses the same retry and threading as refreshScoreRate. On success it counts the day,
     * switches to share mode and may open the share dialog. On failure it toasts the server error
     * code when BaseResponse can read one from the error, otherwise a network message, and then
     * lets LoginChecker check the error.
     */
    private fun doPunchIn() {
        punchInTask = ApiServiceProviders.of().get<UserApiService>(UserApiService::class.java)
                .punchIn()
                .retry(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<SuccessResponse> {
                    override fun accept(response: SuccessResponse) {
                        if (response.isOk()) {
                            punchInDay++
                            toast("打卡成功")
                            showShare()
                            if (autoShare) {
                                ShareDialog.shareFromAdPosition(context)
                                autoShare = false
                            }
                        } else
                            throw BadResponseException(response)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        val response = BaseResponse.createFromHttpException(e)
                        if (response != null)
                            toast("打卡失败, code: " + response.errorCode)
                        else
                            toast("打卡失败，网络有点慢哦~")
                        if (context != null)
                            LoginChecker.checkLogin(context, e)
                    }
                })
    }

}
