/*
 * Server endpoints for the default pay flow; each %s is filled by String.format, e.g. CheckUtil
 * puts the order id into the two query URLs.
 */
package com.youdao.ydpaylib;

public class Constant {

    public static final String PAY_BASE_URL = "https://pay.example/pay/lunapay/json";
    public static final String SUBMIT_URL = PAY_BASE_URL + "/submit?product=%s&itemId=%s&payType=%s&itemType=%s&special=%s";
    public static final String QUERY_WX_URL = PAY_BASE_URL + "/queryWechat?orderId=%s";
    public static final String QUERY_ALI_URL = PAY_BASE_URL + "/queryAliPay?orderId=%s";
}
