/*
 * Shows a web page from the URL in the launching intent and gives that page native features
 * through a JS bridge. CrackingYDKManager is built with a JsApi target whose @JsBridgeInterface
 * methods each return a handler, and every handler answers the page's Message through
 * responseJSBridgeResult or responseJSBridgeError. Page requests for login or payment that need a
 * signed-in user store the message in loginMessage or payMessage and start LoginActivity for a
 * result; onActivityResult later picks the stored message up again. The activity lifecycle
 * callbacks drive PaymentController, and onCreate builds the views and the bridge before loadUrl
 * starts the page.
 */
package com.youdao.crackingenglish.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.BaseActivity
import com.youdao.crackingenglish.common.constant.HttpConsts
import com.youdao.crackingenglish.common.env.DictCookieManager
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.common.router.WebRouter
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.UrlUtils
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.common.util.asLongOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.common.util.getStringResource
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.dialog.PurchaseDialog
import com.youdao.crackingenglish.login.LoginActivity
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.manager.PaymentController
import com.youdao.crackingenglish.model.event.PaySuccessEvent
import com.youdao.crackingenglish.model.event.TrailSuccessEvent
import com.youdao.crackingenglish.model.event.UserPlanUpdateEvent
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.network.OkHttpInstance
import com.youdao.crackingenglish.network.api.PaymentApiService
import com.youdao.crackingenglish.network.api.UserApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.widget.NoNetworkWhiteView
import com.youdao.crackingenglish.ydk.CrackingYDKHandler
import com.youdao.crackingenglish.ydk.CrackingYDKManager
import com.youdao.crackingenglish.ydk.responseJSBridgeError
import com.youdao.crackingenglish.ydk.responseJSBridgeResult
import com.youdao.jssdk.YDKManager
import com.youdao.jssdk.common.util.YDKMsgUtils
import com.youdao.jssdk.jsbridge.JsBridgeInterface
import com.youdao.jssdk.jsbridge.entity.Message
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

/**
 * Open, so subclasses can supply their own bridge handler by overriding getHandlerCallback.
 */
open class WebActivity : BaseActivity() {

    /**
     * Title from the intent; when it is null or empty, onReceivedTitle fills the title bar with
     * the page's own title instead.
     */
    private var title: String? = null
    private var url: String? = null

    /**
     * Receives onCreate, onStart, onStop and onDestroy from this activity, and payFromWeb uses it
     * to run payments.
     */
    private val paymentController = PaymentController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = intent.getStringExtra(PARAMS_TITLE)
        url = intent.getStringExtra(PARAMS_URL)
        paymentController.onCreate(this)
        // A missing URL extra makes the activity finish; loadUrl below skips a null url, so no
        // page is requested.
        if (url == null) {
            finish()
        }
        setTitle(title)
        initViews()
        initYdk()

        loadUrl()
        // Runs only on the first creation and not when the activity is rebuilt from saved state,
        // so the purchase alert does not appear again after a configuration change.
        if (savedInstanceState == null) {
            checkShowNotice()
        }
    }

    /**
     * Both setTitle overrides write into title_view in the layout rather than the window title.
     */
    override fun setTitle(titleId: Int) {
        val titleView = findViewById<TextView>(R.id.title_view)
        titleView.setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        val titleView = findViewById<TextView>(R.id.title_view)
        titleView.text = title
    }

    private fun initViews() {
        setupWebSettings(findViewById<WebView>(R.id.webView))
        // setWebContentsDebuggingEnabled is a static method that exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Both are lateinit: onDestroy and onActivityResult use them, so initYdk must have run before
     * either is called.
     */
    private lateinit var ydkManager: CrackingYDKManager
    private lateinit var ydkHandler: CrackingYDKHandler

    private fun initYdk() {
        // The manager gets the JsApi target that holds the bridge handlers, plus the same WebView
        // the page loads into.
        ydkManager = CrackingYDKManager(applicationContext, target, findViewById(R.id.webView))
        ydkHandler = getHandlerCallback()
        ydkManager.setHandlerCallback(ydkHandler)
    }

    /**
     * Hook for subclasses; the default handler is given this activity and ydkManager, which is why
     * initYdk assigns the manager before calling this.
     */
    protected open fun getHandlerCallback(): CrackingYDKHandler {
        return CrackingYDKHandler(this, ydkManager)
    }

    /**
     * Each read creates a new JsApi; it holds the activity only weakly, so the bridge does not
     * keep a destroyed activity alive.
     */
    protected val target: Any
        get() = JsApi(this)


    private fun setupWebSettings(webView: WebView?) {
        if (webView == null) {
            return
        }
        val settings = webView.settings
        // LOAD_DEFAULT lets the WebView use its cache as the HTTP cache headers allow.
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(false)
        settings.setDomStorageEnabled(true)
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // A fixed text zoom of 100 keeps page text from scaling with the system font size.
        settings.textZoom = 100

        // The safe browsing setter exists only from API 26 (O) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = false
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                //不用重设
                if (this@WebActivity.title.isNullOrEmpty()) {
                    this@WebActivity.setTitle(title)
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                val scheme = uri.scheme

                // URLs with this prefix are never loaded: the WebView steps back once if it has
                // history, and returning true consumes the navigation.
                if (url.startsWith("http://app.example") || url.startsWith("https://app.example")) {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    }
                    return true
                }
                if (uri.host != null) {
                    val host = uri.host
                    // Pages on this host are loaded again with a Referer header; returning true
                    // stops the default load, so only the load with the header happens.
                    if (host != null && host.startsWith("wx.tenpay.com")) {
                        val extraHeaders = HashMap<String, String>()
                        extraHeaders.put("Referer", "https://app.example")
                        webView.loadUrl(url, extraHeaders)
                        return true
                    }
                }

                // Any scheme that is not http(s) or file goes to the system as an ACTION_VIEW
                // intent. For example, a scheme of "alipays" opens a matching app if one exists;
                // if none does, startActivity throws, and because "alipays" starts with "alipay"
                // the toast is shown.
                if (scheme != null && !scheme.startsWith("http") && !scheme.startsWith("file")) {
                    //处理微信，支付宝的支付请求, 否则跳转应用报错
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        webView.context.startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        //防止ActivityNotFound
                        e.printStackTrace()
                        if (scheme.startsWith("alipay")) {
                            toast("没有安装支付宝客户端")
                        }
                    }
                }
                // The base WebViewClient returns false here, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    private fun loadUrl() {
        // A local copy lets the nullable var be smart-cast.
        val url = this.url
        if (url != null) {
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }


    override fun onStart() {
        super.onStart()
        paymentController.onStart()
    }

    override fun onStop() {
        super.onStop()
        paymentController.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        ydkHandler.onDestroy()
        ydkManager.onDestroy()
        paymentController.onDestroy()
    }

    override fun onBackPressed() {
        // Back moves through the WebView history first and closes the activity only when there is
        // none left.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The bridge handler sees every result first; the two login request codes then pick up the
        // stored page messages.
        ydkHandler.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN_FROM_WEB) {
            responseLoginFromWeb()
        } else if (requestCode == REQUEST_LOGIN_FOR_PAY) {
            // The payment waits for the login; without one the page gets an error answer.
            val payMessage = this.payMessage
            // Cleared before use so that a later result with the same code does not answer the
            // same message twice.
            this.payMessage = null
            if (payMessage != null) {
                if (User.getInstance().isLogin) payFromWeb(payMessage) else ydkManager.responseJSBridgeError(payMessage)
            }
        }
    }

    fun showNetworkError(message: Message) {
        // The page's error message is answered first, then the overlay is shown; its retry button
        // hides the overlay and reloads the WebView.
        ydkManager.responseJSBridgeResult(message)
        findViewById<NoNetworkWhiteView>(R.id.no_network_view).show()
        findViewById<NoNetworkWhiteView>(R.id.no_network_view).setOnRetryClick(View.OnClickListener {
            findViewById<NoNetworkWhiteView>(R.id.no_network_view).hide()
            findViewById<WebView>(R.id.webView).reload()
        })
    }


    class JsApi(activity: WebActivity) {
        /**
         * Weak reference, so handlers check activity for null before touching the UI.
         */
        private val ref: WeakReference<WebActivity> = WeakReference(activity)

        val activity: WebActivity?
            get() = ref.get()

        /**
         * Alert dialogs that are showing: a dialog is added after show succeeds and removed in its
         * dismiss listener, and app_close dismisses all of them.
         */
        val dialogList: MutableList<Dialog> = ArrayList()

        /**
         * Turns args into query parameters. JSON nulls are skipped, primitives become their string
         * value, and objects or arrays become their JSON text. For example,
         * {"page":2,"f":{"a":1},"x":null} gives page=2 and f={"a":1}. LinkedHashMap keeps the
         * args' order.
         */
        private fun handleGetRequest(ydkManager: YDKManager, message: Message, url: String, args: JsonObject?) {

            Log.i("request", "request url == " + url + "request args == " + args)
            val params = LinkedHashMap<String, String>()
            if (args != null && args.size() > 0) {
                args.entrySet().forEach {
                    if (it.value.isJsonNull) {
                        return@forEach
                    }
                    params[it.key] = if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()
                }
            }

            val requestUrl = UrlUtils.getUrl(url, params)
            val builder = Request.Builder().url(requestUrl)

            handleResponse(ydkManager, message, builder)
        }

        /**
         * Uses the same rules as the GET path, but writes the pairs into a form-encoded POST body.
         */
        private fun handlePostRequest(ydkManager: YDKManager, message: Message, url: String, args: JsonObject?) {
            val requestBuilder = Request.Builder().url(url)

            val bodyBuilder = FormBody.Builder()
            args?.entrySet()?.forEach { entry ->
                if (entry.value.isJsonNull) {
                    return@forEach
                }
                bodyBuilder.add(entry.key, if (entry.value.isJsonPrimitive) entry.value.asStringOrNull() else entry.value.toString())
            }
            requestBuilder.post(bodyBuilder.build())
            handleResponse(ydkManager, message, requestBuilder)
        }

        private fun handleResponse(ydkManager: YDKManager, message: Message, requestBuilder: Request.Builder) {
            requestBuilder.tag(Utils.generateSequence())

            // enqueue runs the call asynchronously. An IOException answers the page with -400 and
            // the exception text, a non-2xx status answers -1, and a 2xx answers with the raw body
            // string.
            OkHttpInstance.get().newCall(requestBuilder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("app_request", "request response fail", e)
                    ydkManager.responseJSBridgeError(message, -400, e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        ydkManager.responseJSBridgeResult(message, response.body()!!.string())
                    } else {
                        ydkManager.responseJSBridgeError(message, -1)
                        Log.i("app_request", "ajax response successful. response = $response")
                    }
                }
            })

        }

        /**
         * Needs a non-empty "path", otherwise the page gets -100. Only a method of exactly "post"
         * sends a POST; any other value, including an empty one, sends a GET to the completed URL.
         */
        @JsBridgeInterface
        fun app_request() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val path = YDKMsgUtils.optString(message, "path", "")
                val params = YDKMsgUtils.optJsonObject(message, "params", null)
                //post/get
                val method = YDKMsgUtils.optString(message, "method", "")
                val completionUrl: String = HttpConsts.getUrlCompletion(path)

                if (path.isNullOrEmpty()) {
                    mYdkManager.responseJSBridgeError(message, -100)
                } else {
                    if ("post" == method) {
                        this@JsApi.handlePostRequest(mYdkManager, message, completionUrl, params)
                    } else {
                        this@JsApi.handleGetRequest(mYdkManager, message, completionUrl, params)
                    }
                }

            }
        }

        /**
         * An empty text shows nothing, and the page gets no answer.
         */
        @JsBridgeInterface
        fun app_toast() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val text = YDKMsgUtils.optString(message, "text", "")
                if (!text.isNullOrEmpty()) {
                    toast(text)
                    mYdkManager.responseJSBridgeResult(message)
                }
            }
        }

        /**
         * Dismisses the alerts opened through app_alert and answers; the activity stays open.
         */
        @JsBridgeInterface
        fun app_close() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                this@JsApi.dialogList.forEach {
                    it.dismiss()
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Builds a non-cancelable alert from title, desc and buttons; each button answers the page
         * with the index of the button that was pressed.
         */
        @JsBridgeInterface
        fun app_alert() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val title = YDKMsgUtils.optString(message, "title", "")
                val desc = YDKMsgUtils.optString(message, "desc", "")

                var jsonArray: JsonArray? = YDKMsgUtils.optJsonArray(message, "buttons", null)

                val activity = this@JsApi.activity

                // A missing buttons array is treated as an empty one.
                if (jsonArray === null) {
                    jsonArray = JsonArray()
                }

                // With no buttons given, a single button with the confirm string is added so the
                // dialog can still be closed.
                if (jsonArray!!.size() == 0) {
                    val option = JsonObject()
                    option.addProperty("text", R.string.confirm.getStringResource())
                    jsonArray!!.add(option)
                }

                // With no live activity there is nowhere to show the dialog, and the page gets no
                // answer.
                if (activity == null || activity.isFinishing) {
                    return
                }

                val dialog = AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(desc)
                        .create()
                dialog.setOnDismissListener { dialogList.remove(dialog) }
                // Buttons go into -index, which covers DialogInterface BUTTON_POSITIVE (-1),
                // BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL (-3). With buttons [OK, Cancel], OK
                // becomes BUTTON_POSITIVE and sends index 0, and Cancel becomes BUTTON_NEGATIVE
                // and sends index 1.
                var index = 0
                jsonArray!!.forEach { json ->
                    index++
                    val text = json.asJsonObject["text"]
                    // the page gets the zero-based position of the pressed button
                    val finalIndex = index - 1
                    dialog.setButton(-index, text.asStringOrNull(), DialogInterface.OnClickListener { di, _ ->
                        di.dismiss()
                        val param = JsonObject()
                        param.addProperty("index", finalIndex)
                        mYdkManager.responseJSBridgeResult(message, param)
                    })
                }

                // show can throw, for example when the window is already gone; the dialog is
                // tracked only once it is showing.
                try {
                    dialog.show()
                    dialogList.add(dialog)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * Moves the view work in showNetworkError onto the main thread through a coroutine on
         * Dispatchers.Main.
         */
        @JsBridgeInterface
        fun app_error() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                GlobalScope.launch(Dispatchers.Main) {
                    val activity = this@JsApi.activity
                    if (activity != null) {
                        activity.showNetworkError(message)
                    }
                }
            }
        }

        @JsBridgeInterface
        fun app_openEvaluating() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    WebRouter.openTest(activity)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Answers at once with an empty result; loginFromWeb answers the same message again later
         * with the isLogin flag.
         */
        @JsBridgeInterface
        fun app_login() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                activity?.loginFromWeb(message)
                mYdkManager.responseJSBridgeResult(message)

            }
        }

        /**
         * Opens a new WebActivity with the page's url and title; empty strings are passed on when
         * the fields are missing.
         */
        @JsBridgeInterface
        fun app_openWebView() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val url = YDKMsgUtils.optString(message, "url", "")
                val title = YDKMsgUtils.optString(message, "title", "")
                val activity = this@JsApi.activity
                if (activity != null) {
                    WebActivity.startActivity(activity, url, title)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Vibrates for 20 ms; the page gets an answer even when the activity is gone.
         */
        @JsBridgeInterface
        fun app_shake() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    val service = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    service.vibrate(20);
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }


        /**
         * The plan fields come from the "text" object, and any field that is missing or not
         * convertible is sent to updatePlan as null. On an OK response the plan is stored in
         * LevelUnitManager, a UserPlanUpdateEvent is posted, and the plan goes back to the page as
         * JSON. A missing object answers -100.
         */
        @JsBridgeInterface
        fun user_updateUserPlan() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val params = YDKMsgUtils.optJsonObject(message, "text", null)
                if (params != null) {
                    val pushTimePlan = params.get("pushTimePlan")?.asLongOrNull()
                    val destLevel = params.get("destLevel")?.asIntOrNull()
                    val weekDayPlan = params.get("weekDayPlan")?.asIntOrNull()
                    val studySecondPlan = params.get("studySecondPlan")?.asIntOrNull()
                    ApiServiceProviders.of()
                            .get(UserApiService::class.java)
                            .updatePlan(destLevel,
                                    pushTimePlan,
                                    weekDayPlan,
                                    studySecondPlan)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { response ->
                                if (!response.isOk()) {
                                    throw BadResponseException(response)
                                }
                                val userPlan = response.userPlan
                                LevelUnitManager.updateUserPlan(userPlan)
                                //update in main thread
                                EventBus.getDefault().post(UserPlanUpdateEvent())
                                val json = GsonInstance.get().toJsonTree(response.userPlan).asJsonObject
                                mYdkManager.responseJSBridgeResult(message, json)
                            }, Consumer { error ->

                                mYdkManager.responseJSBridgeError(message)
                                val activity = this@JsApi.activity
                                if (activity != null) {
                                    LoginChecker.checkLogin(activity, error)
                                }
                            })

                } else {
                    mYdkManager.responseJSBridgeError(message, -100)
                }
            }
        }

        /**
         * An epoch of -1, which is also the value used when the field is missing, opens the result
         * page with null.
         */
        @JsBridgeInterface
        fun evaluation_openResultPage() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val place = YDKMsgUtils.optInt(message, "epoch", -1)
                val activity = this@JsApi.activity
                if (activity != null) {
                    WebRouter.openTestResult(activity, if (place != -1) place else null)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        @JsBridgeInterface
        fun evaluation_open() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    EvaluationGuideActivity.startActivity(activity, false)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Only shows a toast, yet still answers the page with success.
         */
        @JsBridgeInterface
        fun evaluation_openLevelTest() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                toast("暂未支持打开等级测试")
                mYdkManager.responseJSBridgeResult(message)
            }
        }


        /**
         * Hands the product response to the page unchanged; on error the page gets -400, and
         * LoginChecker is given the error.
         */
        @JsBridgeInterface
        fun payment_getProducts() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                ApiServiceProviders.of().get(PaymentApiService::class.java)
                        .getProducts()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            mYdkManager.responseJSBridgeResult(message, it)
                        }, Consumer {
                            mYdkManager.responseJSBridgeError(message, -400)
                            val activity = this@JsApi.activity
                            if (activity != null) {
                                LoginChecker.checkLogin(activity, it)
                            }
                        })
            }
        }

        @JsBridgeInterface
        fun payment_open() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    WebRouter.openPayment(activity)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Posted sticky, so subscribers that register later still receive the latest
         * PaySuccessEvent.
         */
        @JsBridgeInterface
        fun payment_payFinished() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                EventBus.getDefault().postSticky(PaySuccessEvent())
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Does not answer here: payFromWeb answers through the payment callback. If the activity
         * is gone, the page gets no answer.
         */
        @JsBridgeInterface
        fun payment_pay() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    activity.payFromWeb(message)
                }
            }
        }

        @JsBridgeInterface
        fun payment_openPlan() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    WebRouter.openPlan(activity)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        @JsBridgeInterface
        fun payment_openMainCourseClassPage() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                val activity = this@JsApi.activity
                if (activity != null) {
                    WebRouter.openGroup(activity)
                }
                mYdkManager.responseJSBridgeResult(message)
            }
        }

        /**
         * Asks for the MAIN_COURSE_TRIAL authority. On success it stores the authority, posts a
         * sticky TrailSuccessEvent and answers; on error it answers -1 and runs LoginChecker.
         */
        @JsBridgeInterface
        fun payment_trail() = object : BaseJsHandler() {
            override fun handle(message: Message) {
                ApiServiceProviders.of()
                        .get(PaymentApiService::class.java)
                        .createAuthority("MAIN_COURSE_TRIAL")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { response ->
                            LevelUnitManager.updateAuthority(response.authority)
                            EventBus.getDefault().postSticky(TrailSuccessEvent())
                            mYdkManager.responseJSBridgeResult(message)
                        }, Consumer { error ->
                            mYdkManager.responseJSBridgeError(message, -1)
                            val activity = this@JsApi.activity
                            if (activity != null) {
                                LoginChecker.checkLogin(activity, error)
                            }
                        })
            }
        }
    }

    /**
     * Each slot holds one pending page message, so a newer request replaces an older one that is
     * still waiting.
     */
    private var loginMessage : Message? = null
    private var payMessage  : Message? = null
 
    /**
     * When the user is already signed in the page is answered right away; otherwise the answer
     * comes from onActivityResult with REQUEST_LOGIN_FROM_WEB.
     */
    fun loginFromWeb(message: Message) {
        this.loginMessage = message
        val user = User.getInstance()
        if (user.isLogin) {
            responseLoginFromWeb()
        } else {
            LoginActivity.startActivityForResult(this@WebActivity, REQUEST_LOGIN_FROM_WEB)
        }
    }

    /**
     * When the user is signed in, pays for "productId", which is null when the field is missing,
     * and answers through the callback: success gives a result, while cancel or error gives an
     * error carrying errCode. When the user is not signed in, login starts and onActivityResult
     * resumes the payment.
     */
    fun payFromWeb(message: Message){
        this.payMessage = message
        val user = User.getInstance()
        if (user.isLogin) {
            val payMessage = this.payMessage
            if (payMessage != null){
                val productId = YDKMsgUtils.optString(message, "productId", null)
                paymentController.pay(productId, object: PaymentController.Callback{
                    override fun onSuccess() {
                        ydkManager.responseJSBridgeResult(message)
                    }

                    override fun onCancel() {
                        ydkManager.responseJSBridgeError(message)
                    }

                    override fun onError(error: Throwable?, errCode: Int) {
                        ydkManager.responseJSBridgeError(message, if (errCode == -1) -1 else errCode)
                    }

                })
                this.payMessage = null
            }
        } else {
            LoginActivity.startActivityForResult(this@WebActivity, REQUEST_LOGIN_FOR_PAY)
        }
    }

    /**
     * Answers the stored login message with {"isLogin": true|false}. When the user is signed in,
     * DictCookieManager.resetCookie is first run on the WebView.
     */
    private fun responseLoginFromWeb(){
        val responseData = JsonObject()
        val message  =  this.loginMessage
        this.loginMessage = null
        val user = User.getInstance()
        if (user.isLogin) {
            DictCookieManager.getInstance().resetCookie(findViewById<WebView>(R.id.webView))
            responseData.addProperty("isLogin", true)
        } else {
            responseData.addProperty("isLogin", false)
        }
        if (message != null) {
            ydkManager.responseJSBridgeResult(message, responseData)
        }
    }

    /**
     * On a payment page, when the user's current level is above the highest available one, shows
     * the level-not-on-sale alert. Its first listener finishes the activity and the second does
     * nothing.
     */
    private fun checkShowNotice() {
        val url = this.url
        if (url != null && WebRouter.isPaymentPage(url)) {
            val level = LevelUnitManager.getUserPlan()?.curLevel
            if (level != null && LevelUnitManager.isOverMaxAvailableLevel()) {
                PurchaseDialog.showLevelIsNotOnlineBuyAlert(this, level,
                        View.OnClickListener { finish() },
                        View.OnClickListener { })
            }
        }
    }

    companion object {
        val PARAMS_URL = "_url"
        val PARAMS_TITLE = "_title"

        /**
         * Starts a WebActivity with the URL and title in the extras that onCreate reads.
         */
        fun startActivity(context: Context, url: String, title: String?) {
            val intent = Intent(context, WebActivity::class.java)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(PARAMS_URL, url)
            intent.putExtra(PARAMS_TITLE, title)
            context.startActivity(intent)
        }
    }
    /**
     * Distinct request codes that onActivityResult uses to tell a login started by app_login from
     * one started for payment.
     */
    internal val REQUEST_LOGIN_FROM_WEB = 10001
    internal val REQUEST_LOGIN_FOR_PAY = 10002
}
