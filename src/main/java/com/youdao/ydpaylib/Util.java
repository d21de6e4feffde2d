/*
 * Reads and explains Alipay client results: getAliPayResultState pulls the resultStatus code out
 * of a result string, and getAliPayResult turns that code into a Chinese message from a fixed
 * table. SUCCESS_STATUS and CANCEL name the success and cancel codes for callers.
 */
package com.youdao.ydpaylib;

import java.util.HashMap;
import java.util.Map;

public class Util {

    public static final String SUCCESS_STATUS = "9000";
    public static final String CANCEL = "6001";
    private static final Map<String, String> sError = new HashMap<String, String>();

    static {
        sError.put("9000", "操作成功");
        sError.put("4000", "系统异常");
        sError.put("4001", "数据格式不正确");
        sError.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
        sError.put("4004", "该用户已解除绑定");
        sError.put("4005", "绑定失败或没有绑定");
        sError.put("4006", "订单支付失败");
        sError.put("4010", "重新绑定账户");
        sError.put("6000", "支付服务正在进行升级操作");
        sError.put("6001", "取消支付操作");
        sError.put("7001", "网页支付失败");
    }

    /**
     * Removes every brace, then takes the text between resultStatus= and ;memo, e.g.
     * resultStatus={9000};memo={};result={} becomes 9000. A null input throws inside the try, so
     * null is returned.
     */
    public static String getAliPayResultState(String aliPayResult) {
        String state = null;
        try {
            aliPayResult = aliPayResult.replace("{", "").replace("}", "");
            state = getContent(aliPayResult, "resultStatus=", ";memo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Unknown codes and null both fall back to a generic message.
     */
    public static String getAliPayResult(String state) {
        if (state != null && sError.containsKey(state)) {
            return sError.get(state);
        }
        return "其他错误";
    }

    /**
     * If rightString is not in src, substring throws and the whole src is returned; the exception
     * is only printed.
     */
    private static String getContent(String src, String leftString, String rightString) {

        int leftStringLength = leftString.length();
        int leftIndex = src.indexOf(leftString);
        String retContent = src;
        leftIndex = leftIndex + leftStringLength;
        try {
            retContent = (rightString != null) ? src
                    .substring(leftIndex, src.indexOf(rightString))
                    : src.substring(leftIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retContent;
    }

}
