/*
 * Drives a purchase for a product id. pay() asks the server whether an order can be created, and
 * when the server refuses with a code it cancels pending orders and retries. It then creates an
 * order and shows a bottom sheet for choosing a payment channel. The chosen CrackingPayer starts
 * the payment, and its outcome arrives later as a sticky YDPayEvent on EventBus, which onEvent
 * reports to the Callback stored by showPayDialog. The host must call onCreate before pay and pair
 * onStart with onStop so the subscription exists while visible. onDestroy drops the activity,
 * disposes pending requests and closes dialogs. Network results are delivered on the main thread,
 * where the dialogs and fields are updated.
 */
package com.youdao.crackingenglish.manager

import android.app.Activity
import android.app.Dialog
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatRadioButton
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.login.LoginActivity
import com.youdao.crackingenglish.model.event.PaySuccessEvent
import com.youdao.crackingenglish.model.payment.Authority
import com.youdao.crackingenglish.model.payment.Order
import com.youdao.crackingenglish.model.payment.OrderStatus
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.network.api.PaymentApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.network.response.BaseResponse
import com.youdao.crackingenglish.network.response.SuccessResponse
import com.youdao.tools.NetWorkUtils
import com.youdao.ydmaterial.YDLoadingDialog
import com.youdao.ydpaylib.PayResult
import com.youdao.ydpaylib.YDPayEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class PaymentController {
    /**
     * Set by onCreate and cleared by onDestroy. Asynchronous handlers read it again when they run,
     * so results arriving after onDestroy skip showing dialogs.
     */
    internal var activity: Activity? = null
    private var payDialog: BottomSheetDialog? = null
    private var loadingDialog: Dialog? = null
    private var payErrorDialog: Dialog? = null
    /**
     * Holds every request subscription so onDestroy can cancel them together.
     */
    private val autoDisposable = CompositeDisposable()
    /**
     * Order from the last successful createOrder, kept for reuse by pay and cleared after a
     * successful payment.
     */
    private var currentOrder: Order? = null
    /**
     * Callback of the order whose pay sheet was last shown; onEvent reports payment results to it.
     */
    private var payCallback: Callback? = null

    fun onCreate(activity: Activity) {
        this.activity = activity
    }

    fun onStart() {
        // Registering makes onEvent receive YDPayEvent. Because the subscription is sticky, an
        // event posted while stopped is delivered here on the next start.
        EventBus.getDefault().register(this)
    }

    fun onStop() {
        EventBus.getDefault().unregister(this)
    }

    fun onDestroy() {
        activity = null
        // Disposing cancels in-flight check, create and cancel requests so their handlers no
        // longer run against this controller.
        autoDisposable.dispose()

        loadingDialog?.dismiss()
        payDialog?.dismiss()

        payErrorDialog?.dismiss()
    }

    fun pay(productId: String, callback: Callback) {
        // With no host activity no dialog can be shown, so the request is reported as cancelled
        // rather than as an error.
        val activity = activity ?: let {
            callback.onCancel()
            return
        }
        // A cached order is reused only when its product matches and expireTime is below the
        // current time. Otherwise availability is checked and a new order is created.
        val currentOrder = currentOrder
        if (null != currentOrder && TextUtils.equals(currentOrder.productId, productId)
                && currentOrder.expireTime < System.currentTimeMillis()) {
            showPayDialog(activity, currentOrder, callback)
            return
        } else {
            // An earlier spinner is dismissed before being replaced, so a repeated pay call does
            // not leave it orphaned on screen.
            loadingDialog?.dismiss()
            loadingDialog = YDLoadingDialog(activity).apply {
                show()
            }
        }

        val checkDispose = ApiServiceProviders
            .of()
            .get(PaymentApiService::class.java)
            .checkCreateOrder(productId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<SuccessResponse> {
                // The loading dialog stays up on this path until showPayDialog or an error branch
                // dismisses it.
                val ok = it.isOk()
                if (ok)
                    createOrder(productId, callback = callback)
                else {
                    val errorCode = it.errorCode
                    // Any nonzero code leads to one cancel-then-create attempt. A failed response
                    // with code 0 throws, and RxJava routes an exception thrown in the success
                    // consumer to the error consumer below.
                    if (errorCode != 0)
                        //不能成功创建订单，先取消所有未支付订单，再重新创建订单
                        cancelAllOrder(onSuccess = { createOrder(productId, callback = callback) },
                            onFailed = {
                                loadingDialog?.dismiss()
                                callback.onError(null, errorCode)
                            })
                    else
                        throw BadResponseException(it)
                }
            },
                Consumer<Throwable> { throwable ->
                    val unknowError = -1
                    val ac = this.activity ?: null
                    // An HTTP failure may carry a server code. When none can be read, or it is
                    // zero, the caller gets -1.
                    val errorCode = BaseResponse.createFromHttpException(throwable)
                    if (null == errorCode || errorCode.errorCode == 0) {
                        callback.onError(throwable, unknowError)
                        loadingDialog?.dismiss()
                    } else {
                        // Codes 4102 and 4103 show an explanatory alert before reporting the
                        // error. The show is wrapped so a failing show does not stop the error
                        // from being reported.
                        when (errorCode.errorCode) {
                        //不能成功创建订单，先取消所有未支付订单，再重新创建订单
                            4101 -> {
                                // Uses the same recovery as the nonzero-code refusal above: cancel
                                // every pending order, then create again, or report 4101 if the
                                // cancelling fails.
                                cancelAllOrder(onSuccess = { createOrder(productId, callback = callback) },
                                    onFailed = {
                                        loadingDialog?.dismiss()
                                        callback.onError(null, errorCode.errorCode)
                                    })
                            }
                        //连续订阅用户，不能购买非连续订阅课程
                            4103 -> {
                                ac?.let {
                                    val dialog = CommonAlertDialogBuilder.create(
                                        it,
                                        message = "非常抱歉，您已经是连续订阅用户，所以暂时无法购买非连续订阅类课程。"
                                    ).create()
                                    try {
                                        dialog.show()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                callback.onError(throwable, errorCode.errorCode)
                                loadingDialog?.dismiss()
                            }
                        //非连续订阅课程存续期间，不能订阅续购类课程
                            4102 -> {
                                ac?.let {
                                    val dialog = CommonAlertDialogBuilder.create(
                                        it,
                                        message = "非常抱歉，由于您正在非连续订阅课程存续期间，所以暂时无法订阅续购类课程。待课程有效期到期后，您即可重新进入本页面连续订阅课程，享受低价优惠"
                                    ).create()
                                    try {
                                        dialog.show()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                callback.onError(throwable, errorCode.errorCode)
                                loadingDialog?.dismiss()
                            }
                            else -> {
                                callback.onError(throwable, errorCode.errorCode)
                                loadingDialog?.dismiss()
                            }
                        }
                    }
                    // Runs for every failure code after the callback, using the activity captured
                    // at the start of pay.
                    LoginChecker.checkLogin(activity, throwable)

                    throwable.printStackTrace()

                })
        autoDisposable.add(checkDispose)
    }

    /**
     * Lists the user's orders and cancels every one in PAYING or NEW status. onSuccess runs only
     * if every cancel response is ok and marked success. For example, with two pending orders
     * where one response has success false, all() is false and onFailed runs.
     */
    internal fun cancelAllOrder(onSuccess: () -> Unit, onFailed: () -> Unit) {
        val cancelDispose = ApiServiceProviders
            .of()
            .get(PaymentApiService::class.java)
            .listAllOrder()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // If the listing response is not ok, the list stays empty and is treated as
                // nothing to cancel.
                val list = ArrayList<String>()
                if (it.isOk()) {
                    val orders = it.orders
                    if (null != orders && orders.isNotEmpty()) {
                        for (order in orders) {
                            //只取待支付订单（包括可支付和不可支付订单）
                            if (OrderStatus.PAYING === order.orderStatus || OrderStatus.NEW === order.orderStatus) {
                                list.add(order.orderId)
                            }
                        }
                    }
                }
                Observable.just(list)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .flatMapIterable { strings -> strings }
            .flatMap {
                ApiServiceProviders
                    .of()
                    .get(PaymentApiService::class.java)
                    .cancelUnpayOrder(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        // When there are no pending orders the cancel stream emits nothing. switchIfEmpty then
        // supplies this successful response, so toList yields one element and onSuccess runs.
        val dumbResponse = SuccessResponse().apply {
            success = true
        }

        val collectDispose = cancelDispose.switchIfEmpty(Observable.just<SuccessResponse>(dumbResponse))
            .toList()
            .map { successResponses ->
                successResponses.all { it.isOk() && it.success }
            }
            .subscribe({ aBoolean ->
                if (aBoolean) onSuccess.invoke() else onFailed.invoke()
            }, { throwable ->
                activity?.let {
                    // Any error ends the whole chain, including a failure from a single cancel
                    // request. It is reported through onFailed after the login check.
                    LoginChecker.checkLogin(it, throwable)
                }
                onFailed.invoke()

            })

        autoDisposable.add(collectDispose)
    }

    /**
     * Defaults to quantity 1 and the environment's keyfrom. On success it caches the order and
     * opens the pay sheet; otherwise it dismisses the loading dialog and reports the error.
     */
    private fun createOrder(productId: String, quantity: Int = 1, keyfrom: String = Env.agent().keyFrom(),
                            callback: Callback) {
        val dispose = ApiServiceProviders
            .of()
            .get(PaymentApiService::class.java)
            .createOrder(productId, quantity, keyfrom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createOrder ->
                if (createOrder.isOk()) {
                    currentOrder = createOrder.order
                    // If the activity was cleared meanwhile, the order is still cached but no
                    // sheet opens and the callback is not called.
                    activity?.let {
                        showPayDialog(it, createOrder.order, callback)
                    }
                } else {
                    val errorCode = createOrder.errorCode
                    // A failed response with code 0 throws. The throw reaches the error consumer
                    // and is reported as -1.
                    if (errorCode != 0) {
                        loadingDialog?.dismiss()
                        callback.onError(null, errorCode)
                    } else
                        throw BadResponseException(createOrder)
                }
            },
                { throwable ->
                    loadingDialog?.dismiss()
                    callback.onError(throwable, -1)
                    activity?.let {
                        LoginChecker.checkLogin(it, throwable)
                    }
                })
        autoDisposable.add(dispose)
    }

    /**
     * Payer started by the last pay-now tap; onEvent reads its query response and its retry data.
     */
    private var mCurrentPayer: CrackingPayer? = null

    private fun showPayDialog(activity: Activity, order: Order, callback: Callback) {
        // The callback is stored here, not in pay, so payment events report to the callback of the
        // order actually shown.
        this.payCallback = callback
        this.loadingDialog?.dismiss()
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_pay, null)

        // The radio buttons sit in separate containers, so exclusivity is kept by hand. Every tap
        // clears all three, then checks the one matching the tapped container.
        val onCheckListener = View.OnClickListener {
            //clear all
            view.findViewById<AppCompatRadioButton>(R.id.rb_huawei).isChecked = false
            view.findViewById<AppCompatRadioButton>(R.id.rb_weixin).isChecked = false
            view.findViewById<AppCompatRadioButton>(R.id.rb_alipay).isChecked = false
            when (it.id) {
                R.id.huawei_container -> view.findViewById<AppCompatRadioButton>(R.id.rb_huawei).isChecked = true
                R.id.weixin_container -> view.findViewById<AppCompatRadioButton>(R.id.rb_weixin).isChecked = true
                R.id.alipay_container -> view.findViewById<AppCompatRadioButton>(R.id.rb_alipay).isChecked = true
            }
        }

        //隐藏华为支付入口
        view.findViewById<LinearLayout>(R.id.huawei_container).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.huawei_container).setOnClickListener(onCheckListener)
        view.findViewById<LinearLayout>(R.id.weixin_container).setOnClickListener(onCheckListener)
        view.findViewById<LinearLayout>(R.id.alipay_container).setOnClickListener(onCheckListener)

        view.findViewById<FrameLayout>(R.id.pay_now).setOnClickListener {
            // Checks run in order: login, then network, then channel. The first checked radio
            // button decides the payer, and with none checked the tap does nothing.
            if (!User.getInstance().isLogin) {
                LoginActivity.startActivity(activity)
                toast("请先进行登录")
                return@setOnClickListener
            }
            if (!NetWorkUtils.isNetworkAvailable(activity)) {
                toast(R.string.network_connect_unavailable)
                return@setOnClickListener
            }
            if (view.findViewById<AppCompatRadioButton>(R.id.rb_huawei).isChecked) {
                mCurrentPayer = CrackingPayer.payHuawei(activity, order)
                return@setOnClickListener
            }
            if (view.findViewById<AppCompatRadioButton>(R.id.rb_weixin).isChecked) {
                mCurrentPayer = CrackingPayer.payWx(activity, order)
                return@setOnClickListener
            }
            if (view.findViewById<AppCompatRadioButton>(R.id.rb_alipay).isChecked) {
                mCurrentPayer = CrackingPayer.payAli(activity, order)
            }
        }

        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(view)
        // The dialog is stored even when not shown, so onDestroy and a successful payment can
        // still dismiss it.
        if (!activity.isFinishing)
            dialog.show()
        this.payDialog = dialog
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: YDPayEvent) {
        // Removing the sticky event stops it from being delivered again when onStart registers
        // next time.
        EventBus.getDefault().removeStickyEvent(event)
        if (event.payResult == PayResult.PAY_SUCCESS) {
            toast("购买成功")
            payCallback?.onSuccess()
            payDialog?.dismiss()
            // Clearing the cache makes the next pay create a fresh order.
            this.currentOrder = null

            //刷新权益
            try {
                // The payer's query response is read as JSON and its "value" field is parsed as
                // the new Authority. Any parse failure is printed and ignored, so the success has
                // already been reported.
                mCurrentPayer?.queryResponseJson?.let {
                    val joy = JSONObject(it)
                    val obj = joy.get("value").toString()
                    val authority = GsonInstance.get().fromJson<Authority>(obj, Authority::class.java)
                    LevelUnitManager.updateAuthority(authority)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Posted sticky so subscribers that register later still receive the purchase.
            EventBus.getDefault().postSticky(PaySuccessEvent())
        } else if (event.payResult == PayResult.ALI_PAY_NOT_SUPPORT_EEROR) {
            toast(event.payResult.des)
        } else if (event.payResult == PayResult.WX_NOT_SUPPORT_ERROR) {
            toast(event.payResult.des)
        } else if (event.payResult == PayResult.PAY_CANCEL) {
            toast(event.payResult.des)
        } else if (event.payResult == PayResult.PRE_ORDER_ERROR) {
            toast(event.payResult.des)
        } else if (event.payResult == PayResult.SERVER_ERROR || event.payResult == PayResult.PAY_ERROR) {

            // Only one retry dialog is kept: an open one is dismissed before a new one is built.
            payErrorDialog?.run {
                if (isShowing)
                    dismiss()
            }
            val ac = activity
            // With no usable activity the failure goes to the callback as -1. Otherwise the
            // callback is not called here, and the user chooses to retry or cancel.
            if (ac == null || ac.isFinishing) {
                payCallback?.onError(null, -1)
            } else {
                payErrorDialog = AlertDialog.Builder(ac)
                    .setCancelable(false)
                    .setMessage("网络异常，支付失败")
                    .setPositiveButton("再试一次", { _, _ ->
                        val type = mCurrentPayer?.type
                        val order = mCurrentPayer?.order
                        if (type != null && order != null) {
                            // The payer's type selects the call: 1 runs payAli, 2 runs payWx and 3
                            // runs payHuawei, each with the same order as before.
                            when (type) {
                                1 -> {
                                    CrackingPayer.payAli(ac, order)
                                }
                                3 -> {
                                    CrackingPayer.payHuawei(ac, order)
                                }
                                2 -> {
                                    CrackingPayer.payWx(ac, order)
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", { _, _ ->
                        payDialog?.dismiss()
                        payErrorDialog?.dismiss()
                    })
                    .setOnDismissListener({ payErrorDialog = null })
                    .create()
                payErrorDialog?.show()
            }
        } else if (event.payResult === PayResult.PAY_SUCCESS_CHECK_ERROR) {
            toast(event.payResult.des)
        } else if (event.payResult === PayResult.HW_CONNECTION_FAIL_ERROR) {
            toast(event.payResult.des)
        }
    }

    /**
     * Implemented by the caller of pay. onCancel runs when no activity is attached, onError
     * receives a server code or -1, and onSuccess runs when a PAY_SUCCESS event arrives.
     */
    interface Callback {
        fun onCancel()


        fun onError(exception: Throwable?, errorCode: Int)


        fun onSuccess()
    }

}
