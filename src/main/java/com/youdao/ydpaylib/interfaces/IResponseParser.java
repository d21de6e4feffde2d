/*
 * Parses pre-pay and query responses, checks them for errors and reports the order id.
 */
package com.youdao.ydpaylib.interfaces;

public interface IResponseParser {

    String parserPrePayResponse(String responseStr);

    String parserQueryResponse(String responseStr);

    /**
     * 检查返回值是否正确
     *
     * @param responseStr
     */
    void checkError(String responseStr);

    String getOrderId();
}
