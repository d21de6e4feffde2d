/*
 * Receives the WeChat SDK callback after an auth or share request, shows a toast for the result
 * and closes. onCreate builds an IWXAPI with the configured app id and hands it the launching
 * intent, with this activity as the handler, so the SDK dispatches the response to onResp. The
 * code from a successful auth response is exchanged for login info through
 * LoginLoader.getSSOLoginInfo, and the outcome goes to YDLoginManager. Share responses only
 * produce a toast.
 */
package com.youdao.ydaccount.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccountshare.wxapi.BaseWXEntryActivity;

public class YDWXEntryActivity extends BaseWXEntryActivity {

    private IWXAPI iwxapi;
    private AlertDialog dialog;
    /**
     * Static, so the last successful auth response outlives this activity; each ERR_OK auth
     * overwrites it.
     */
    public static SendAuth.Resp mResp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(),
                YDAccountShareConfig.getInstance().getWxAppId(), false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        String message;

        // SendAuth.Resp marks a login authorization; any other response type is treated as a share
        // result.
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    message = "\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u6210\u529f";
                    mResp = (SendAuth.Resp) resp;
                    // Sends the configured acc value, the one-time code from the response and the
                    // WeChat app id.
                    LoginLoader.getSSOLoginInfo(this, YDAccountShareConfig.getInstance().getWxAcc(), mResp.code,
                            YDAccountShareConfig.getInstance().getWxAppId(), new YDLoginManager.NetworkListener<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    // finish() runs right after this request starts, so these
                                    // callbacks may arrive after the activity is gone. That is why
                                    // they use the application context rather than the activity.
                                    YDLoginManager.getInstance(getApplicationContext()).deliverSuccess(result);
                                }

                                @Override
                                public void onError(LoginException e) {
                                    YDLoginManager.getInstance(getApplicationContext()).deliverError(e);
                                }
                            });
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    message = "\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u53d6\u6d88";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    message = "\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u5931\u8d25";
                    break;
                default:
                    // Any code other than the three handled ones still gets a toast, with a
                    // generic message.
                    message = "\u5fae\u4fe1\u767b\u5f55\u6388\u6743";
                    break;
            }

            // Every auth outcome, including success, closes the activity at once; the login result
            // arrives later through the listener.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();

        } else {
            // Share results have no network follow-up, only the toast.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    message = "\u5fae\u4fe1\u5206\u4eab\u6210\u529f";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    message = "\u5fae\u4fe1\u5206\u4eab\u5931\u8d25";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    message = "\u5fae\u4fe1\u5206\u4eab\u53d6\u6d88";
                    break;
                default:
                    message = "\u5fae\u4fe1\u5206\u4eab";
                    break;
            }

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissDialog();
    }
}
