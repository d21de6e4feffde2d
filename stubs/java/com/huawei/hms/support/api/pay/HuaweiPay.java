// Stand-in for the Huawei Mobile Services SDK: payment is not available on this host, so no payment is ever made or reported paid.
package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;

public class HuaweiPay {
    /**
     * Status and return code of every payment call here: the payment service is not available.
     */
    public static final int PAY_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE_MESSAGE = "HMS payment is not available";

    public static final Api PAY_API = new Api("HuaweiPay.API");

    public static final HuaweiPayApi HuaweiPayApi = new HuaweiPayApi() {
        @Override
        public PendingResult<PayResult> pay(HuaweiApiClient client, PayReq request) {
            return new PendingResult<>(new PayResult(new Status(PAY_NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE)));
        }

        @Override
        public PayResultInfo getPayResultInfoFromIntent(Intent data) {
            return new PayResultInfo(PAY_NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE);
        }
    };

    private HuaweiPay() {
    }
}
