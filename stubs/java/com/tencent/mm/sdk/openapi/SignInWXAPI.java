// Stand-in for the old WeChat SDK: answers a sign-in request in place of WeChat, with the auth code of the user named by the system property sso.user (see the Stand-ins paragraph of README.md).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class SignInWXAPI implements IWXAPI {
    private static final String EXTRA_COMMAND = "_wxapi_command";
    private static final String COMMAND_SEND_AUTH = "sendauth";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private final Context context;

    SignInWXAPI(Context context) {
        this.context = context;
    }

    /**
     * The stand-in answers in place of the WeChat app, so WeChat counts as installed.
     */
    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    /**
     * Answers a sign-in request the way WeChat does: by starting the app's
     * PACKAGE.wxapi.WXEntryActivity with the answer.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND, COMMAND_SEND_AUTH);
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(EXTRA_CODE, "wx-code-" + System.getProperty("sso.user", "user1"));
        intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !COMMAND_SEND_AUTH.equals(intent.getStringExtra(EXTRA_COMMAND))) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
