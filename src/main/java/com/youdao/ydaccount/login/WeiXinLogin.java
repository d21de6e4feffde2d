/*
 * Starts WeChat sign-in by sending an OAuth SendAuth request through the shared WeiXinClient API;
 * the response is not handled in this class. When WeChat isn't installed, a toast is shown and
 * nothing is sent, and the login manager is not notified. The request carries the public STATE
 * value so the returned response can be checked against it.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.youdao.YDAccountShareConfig;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.tools.Toaster;
import com.youdao.ydaccountshare.R;

public class WeiXinLogin extends BaseLogin{
    public static SendAuth.Resp resp;
    public static final String STATE = "youdao_wechat_login";

    @Override
    public void login(Activity activity) {
        IWXAPI api = WeiXinClient.getInstance(activity.getApplicationContext()).getWXAPI();
        if (!api.isWXAppInstalled()) {

            Toaster.show(activity, R.string.wx_not_installed);
            return;
        }

        // The configured app id is registered with the API before the request is sent.
        api.registerApp(YDAccountShareConfig.getInstance().getWxAppId());

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = YDAccountShareConfig.getInstance().getWxAppScope();
        req.state = STATE;

        api.sendReq(req);
    }
}
