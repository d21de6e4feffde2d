/*
 * Shows a full-screen progress layout and hands this activity to CheckUtil.checkPay, both on
 * creation and whenever a new intent reaches the running instance; on creation it also logs the
 * intent's scheme and data string.
 */
package com.youdao.ydpaylib.aliapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.youdao.ydpaylib.CheckUtil;
import com.youdao.ydpaylib.R;

public class AliPayResultActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_progress);
        Log.d("alipay", "scheme = " + getIntent().getScheme() + ",dataString = " + getIntent().getDataString());
        CheckUtil.checkPay(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls, including any made during
        // checkPay, return this new intent.
        setIntent(intent);
        CheckUtil.checkPay(this);
    }
}
