/*
 * Hooks the host app supplies for network access and settings; CheckUtil posts default queries
 * through postDataByNet and sends payer queries through the varargs getDataByNet.
 */
package com.youdao.ydpaylib;

import android.support.annotation.Nullable;

/**
 * @Description 网络适配器
 */

public interface PayAdapter {

    String getWXAppID(); //获取微信的 app id

    String getProduct();

    String getDataByNet(String url);

    /**
     * 获取网络访问的返回结果
     */
    String getDataByNet(String url, Object... args);

    String postDataByNet(String url, @Nullable String formParamsKey, @Nullable String formParamsValue);

}
