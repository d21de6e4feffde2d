/*
 * Outcomes reported to subscribers through YDPayEvent, each with a Chinese user-facing message
 * from getDes; CheckUtil posts PAY_SUCCESS or PAY_SUCCESS_CHECK_ERROR after confirming a payment.
 */
package com.youdao.ydpaylib;

public enum PayResult {
    PAY_SUCCESS("支付成功"),
    NOT_LOGIN("没有登录"),
    PAY_SUCCESS_ALREADY("已购买过了"),
    PRE_ORDER_ERROR("创建订单失败"),
    SERVER_ERROR("网络异常"),
    WX_NOT_SUPPORT_ERROR("微信版本不支持支付或没有安装微信"),
    PAY_CANCEL("支付取消"),
    AUTH_FAIL("支付授权失败"),
    PAY_SUCCESS_CHECK_ERROR("服务器接受交易信息失败，请刷新页面"),
    PAY_ERROR("支付失败"),
    ALI_PAY_NOT_SUPPORT_EEROR("支付宝未安装"),
    HW_CONNECTION_FAIL_ERROR("华为支付连接失败"),
    HW_NOT_SUPPORT_ERROR("非华为手机或手机版本不支持华为支付"),
    NOT_SELLING("商品未开卖或已截止购买"),
    ;

    private String des;

    PayResult(String des) {

        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
