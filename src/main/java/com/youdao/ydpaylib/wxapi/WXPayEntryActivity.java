/*
 * Receives the result of a WX pay request from the opensdk. onCreate builds an IWXAPI from the
 * PayAdapter's WX app id and passes the launching intent to handleIntent, which calls back onResp.
 * onResp maps the pay error code to a PayResult, posts it through YDPayEvent and closes the
 * activity. On success it instead hands the activity to CheckUtil.checkPay to confirm the payment.
 */
package com.youdao.ydpaylib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youdao.ydpaylib.CheckUtil;
import com.youdao.ydpaylib.PayAdapter;
import com.youdao.ydpaylib.PayResult;
import com.youdao.ydpaylib.YDPayEvent;
import com.youdao.ydpaylib.YDPayManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an adapter or an app id no IWXAPI can be built, so the activity closes at once.
        PayAdapter payAdapter = YDPayManager.getInstance().getPayAdapter();
        if (payAdapter != null && !TextUtils.isEmpty(payAdapter.getWXAppID())) {
            api = WXAPIFactory.createWXAPI(this, payAdapter.getWXAppID(), true);
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other command types are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case -5:
                    YDPayEvent.postAResult(PayResult.WX_NOT_SUPPORT_ERROR);
                    finish();
                    break;
                case -4:
                    // 拒绝给WX授权，这里也做为请求失败
                    YDPayEvent.postAResult(PayResult.AUTH_FAIL);
                    finish();
                    break;
                case -2:
                    YDPayEvent.postAResult(PayResult.PAY_CANCEL);
                    finish();
                    break;
                // Success does not call finish; the activity stays open while CheckUtil.checkPay
                // runs with it.
                case 0:
                    // 再去确认下
                    CheckUtil.checkPay(this);
                    break;
                default:
                    YDPayEvent.postAResult(PayResult.PAY_ERROR);
                    finish();
                    break;
            }
        }
    }
}
