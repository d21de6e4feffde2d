/*
 * Adapts the pay library's AbsPayer to this app's server. The companion's pay functions build a
 * payer of one type, attach the order and its parameters, and hand it to YDPayManager. The
 * overrides supply that payer's URLs and parse the server's responses. Failed or unparsable
 * responses go to checkError, which toasts the server's error message. CheckOrderState registers a
 * payer with the manager before running the pay check.
 */
package com.youdao.crackingenglish.manager

import android.app.Activity
import android.text.TextUtils
import com.youdao.crackingenglish.common.env.CrackingPayAdapter
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.model.payment.Order
import com.youdao.ydpaylib.CheckUtil
import com.youdao.ydpaylib.YDPayManager
import com.youdao.ydpaylib.interfaces.AbsPayer
import org.json.JSONException
import org.json.JSONObject

// Payer types: 1 = Alipay, 2 = WeChat, 3 = Huawei
class CrackingPayer private constructor(type: Int) : AbsPayer(type) {

    /**
     * Set only through setOrder, which also copies the id into the library's orderId.
     */
    var order: Order? = null
        private set

    override fun getPrePayUrl(): String {
        return "${BASE_URL}pay?method=submit"
    }

    override fun getQueryWxUrl(): String {
        // Adds the order id and pay type to the existing map as a side effect of the getter.
        // Repeat calls overwrite the same keys instead of growing the map.
        queryParams = queryParams.apply {
            put("orderId", orderId)
            put("payType", "WECHAT")
        }
        return "${BASE_URL}pay?method=queryWeChatPay"
    }

    override fun getQueryALiUrl(): String {
        queryParams = queryParams.apply {
            put("orderId", orderId)
            put("payType", "ALI")
        }
        return "${BASE_URL}pay?method=queryAliPay"
    }

    override fun getQueryHwUrl(): String? {
        return null
    }

    /**
     * The returned value depends on type. Type 1 returns the "result" string field, type 2 returns
     * the whole body, and any other type returns null. For example, a type 2 body with an "appid"
     * key comes back unchanged.
     */
    override fun parserPrePayResponse(data: String): String? {
        var result: String? = null
        try {
            val jsonObject = JSONObject(data)
            val prePaySuccess = isPrePaySuccess(jsonObject)
            if (prePaySuccess) {
                if (type == 1) {
                    result = jsonObject.optString("result")
                } else if (type == 2) {
                    result = data
                }
            }
            // Stored before the failure check, so the raw body is kept even when pre-pay fails.
            prePayResponseJson = data
            if (!prePaySuccess) {
                checkError(data)
                return null
            }
        } catch (e: JSONException) {
            // On unparsable text, result is still null, so null is returned after the error check.
            checkError(data)
            e.printStackTrace()
        }
        return result
    }

    private fun isPrePaySuccess(result: JSONObject?): Boolean {
        if (result != null) {
            if (type == 2) {
                return result.has("appid")
            } else if (type == 1) {
                return result.has("result")
            }
        }
        return false
    }

    /**
     * Returns the text "true" or "false". A missing or non-boolean "success" counts as false, so
     * {} gives "false" and triggers checkError.
     */
    override fun parserQueryResponse(data: String): String {
        try {
            val result = JSONObject(data).optBoolean("success")
            if (!result) {
                checkError(data)
            }
            queryResponseJson = data
            return java.lang.Boolean.valueOf(result).toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            checkError(data)
            return "false"
        }

    }

    /**
     * optBoolean treats an absent "success" as false, so any JSON object without it is handled as
     * an error. A toast appears only when "errorMessage" is non-empty.
     */
    override fun checkError(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val success = jsonObject.optBoolean("success")
            if (!success) {
                if (jsonObject.has("errorCode")) {
                    jsonObject.optInt("errorCode")
                }
                val errorMessage = jsonObject.optString("errorMessage")
                if (!TextUtils.isEmpty(errorMessage)) {
                    toast(errorMessage)
                }
            }
        } catch (e: JSONException) {
            // A non-JSON body only prints its stack trace, and no toast is shown.
            e.printStackTrace()
        }

    }

    /**
     * Returns this so calls can chain, as payHuawei does.
     */
    fun setOrder(order: Order): CrackingPayer {
        this.order = order
        orderId = order.orderId
        return this
    }

    class VipResult {
        internal var success: Boolean = false
    }

    companion object {

        /**
         * Prefix for the pre-pay and query URLs. The getters append "pay?method=…" directly, so it
         * must end with a slash.
         */
        internal var BASE_URL = "https://oral.example/oral/"
            private set

        /**
         * Gives success false for empty text, unparsable text or a missing flag. For example,
         * {"success":true} gives true and "" gives false.
         */
        fun CheckResult(data: String): CrackingPayer.VipResult {
            try {
                if (!TextUtils.isEmpty(data)) {
                    val json = JSONObject(data)
                    val success = json.optBoolean("success")
                    val vipResult = CrackingPayer.VipResult()
                    vipResult.success = success
                    return vipResult
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val vipResult = CrackingPayer.VipResult()
            vipResult.success = false
            return vipResult
        }

        /**
         * LinkedHashMap keeps insertion order, so the parameters go out as orderId, then payType,
         * then any later additions.
         */
        private fun createPrePayParams(order: Order, payType: String): LinkedHashMap<String, String> {
            val params = LinkedHashMap<String, String>()
            params["orderId"] = order.orderId
            params["payType"] = payType
            return params
        }

        /***
         * 微信支付
         */
        fun payWx(activity: Activity, order: Order): CrackingPayer {
            // Every entry point initialises the manager with a fresh adapter before using it.
            YDPayManager.getInstance().init(CrackingPayAdapter())
            val params = createPrePayParams(order, "WECHAT")
            val crackingPayer = CrackingPayer(2)
            crackingPayer.setOrder(order)
            crackingPayer.prePayParams = params
            // Starts empty because getQueryWxUrl adds its keys to this map.
            crackingPayer.queryParams = LinkedHashMap()
            YDPayManager.getInstance().payWX(activity, "", "", crackingPayer)
            return crackingPayer
        }

        /***
         * 支付宝支付
         */
        fun payAli(activity: Activity, order: Order): CrackingPayer {
            YDPayManager.getInstance().init(CrackingPayAdapter())
            val params = createPrePayParams(order, "ALI")
            // Only the type 1 flow adds this return address to the pre-pay parameters.
            params.put("returnurl", "example://luna.example:86/alipay/result")

            val crackingPayer = CrackingPayer(1)
            crackingPayer.setOrder(order)
            crackingPayer.prePayParams = params
            crackingPayer.queryParams = LinkedHashMap()
            YDPayManager.getInstance().payAli(activity, "", "", crackingPayer)
            return crackingPayer
        }

        /***
         * 华为支付
         */
        fun payHuawei(activity: Activity, order: Order): CrackingPayer {
            YDPayManager.getInstance().init(CrackingPayAdapter())
            // Only the order is attached here. This payer gets no pre-pay or query parameters, and
            // getQueryHwUrl returns null.
            val crackingPayer = CrackingPayer(3).setOrder(order)
            YDPayManager.getInstance().payHuawei(activity, "", "", crackingPayer)
            return crackingPayer
        }

        /***
         * 校验充值接口
         */
        fun CheckOrderState(activity: Activity, payer: AbsPayer) {
            YDPayManager.getInstance().init(CrackingPayAdapter())
            val orderState = YDPayManager.OrderState()
            orderState.payer = payer
            YDPayManager.getInstance().orderState = orderState
            CheckUtil.checkPay(activity)
        }

    }
}
