// Stand-in for the Huawei Mobile Services SDK: receives the result of a call.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
