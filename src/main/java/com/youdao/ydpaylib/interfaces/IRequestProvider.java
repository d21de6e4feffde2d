/*
 * Supplies the pre-pay URL and one query URL per channel: ALi, Wx and Hw.
 */
package com.youdao.ydpaylib.interfaces;

public interface IRequestProvider {

    String getPrePayUrl();

    String getQueryALiUrl();

    String getQueryWxUrl();

    String getQueryHwUrl();

}
