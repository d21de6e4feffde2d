// Stand-in for the Alipay SDK: there is no Alipay app here, so every payment comes back cancelled (status 6001) and is never paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /**
     * Alipay's result status for a payment the payer did not complete.
     */
    private static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Returns the result in Alipay's form: resultStatus={...};memo={...};result={...}.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + STATUS_CANCELLED + "};memo={Alipay is not available, payment cancelled};result={}";
    }
}
