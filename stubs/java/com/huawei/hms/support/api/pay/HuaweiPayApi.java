// Stand-in for the Huawei Mobile Services SDK: the payment calls.
package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.pay.PayReq;

public interface HuaweiPayApi {
    PendingResult<PayResult> pay(HuaweiApiClient client, PayReq request);

    PayResultInfo getPayResultInfoFromIntent(Intent data);
}
