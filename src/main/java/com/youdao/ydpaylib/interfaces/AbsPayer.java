/*
 * Abstract base for a payment channel that supplies request URLs and parses responses, and holds
 * the per-order state those steps share: channel type, order subtype, order id, pre-pay and query
 * parameter maps, and the raw pre-pay and query response JSON. Callers fill this state through
 * setters, two of which return the payer for chaining, and read it back through getters.
 */
package com.youdao.ydpaylib.interfaces;

import java.util.LinkedHashMap;

public abstract class AbsPayer implements IRequestProvider,IResponseParser {
    public static final String ALI_PAY_SCHEME_CALLBACK_DEFAULT = "youdao://com.youdao.luna:86/alipay/result";

    /**
     * Channel codes held in type; the constructor always replaces the UNSPECIFIED_PAY initial
     * value.
     */
    public static final int UNSPECIFIED_PAY = 0;
    public static final int ALI_PAY = 1;
    public static final int WX_PAY = 2;
    public static final int HW_PAY = 3;

    public static final int NORMAL_ORDER = 1; // 普通订单
    public static final int AUTO_WITHHOLD_ORDER = 2; // 自动代扣订单

    protected int type = UNSPECIFIED_PAY;
    /**
     * Stored as passed, not copied; LinkedHashMap keeps the parameters in insertion order.
     */
    private LinkedHashMap<String, String> prePayParams;
    private String orderId;
    private String prePayResponseJson;
    private String queryResponseJson;
    private LinkedHashMap<String, String> queryParams;
    private int subtype = NORMAL_ORDER;

    public AbsPayer(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Also satisfies IResponseParser.getOrderId.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setPrePayResponseJson(String prePayResponseJson) {
        this.prePayResponseJson = prePayResponseJson;
    }

    public String getPrePayResponseJson() {
        return prePayResponseJson;
    }

    public void setQueryResponseJson(String queryResponseJson) {
        this.queryResponseJson = queryResponseJson;
    }

    public String getQueryResponseJson() {
        return queryResponseJson;
    }

    /**
     * Returns this so the query params can be set in the same chain.
     */
    public AbsPayer setPrePayParams(LinkedHashMap<String, String> params) {
        this.prePayParams = params;
        return this;
    }

    public LinkedHashMap<String, String> getPrePayParams() {
        return this.prePayParams;
    }

    public AbsPayer setQueryParams(LinkedHashMap<String, String> params) {
        this.queryParams = params;
        return this;
    }

    public LinkedHashMap<String, String> getQueryParams() {
        return this.queryParams;
    }

    public void setSubType(int subType) {
        this.subtype = subType;
    }

    public int getSubtype() {
        return this.subtype;
    }
}
