/*
 * Runs a Huawei payment inside a full-screen progress activity. A caller stores a PayTask with
 * init and launches through startHWPay, which first checks for EMUI and its version; onCreate
 * takes the task from the static slot, connects a HuaweiApiClient, and executes the task once
 * connected. An intent from payRealCall that reaches onNewIntent carries a JSON string, which is
 * turned into a PayReq and sent to HuaweiPay, whose pay screen reports back through
 * onActivityResult. There, success calls CheckUtil.checkPay, while failures post a PayResult
 * through YDPayEvent and finish; user-fixable connection errors return through the same method
 * under a separate request code.
 */
package com.youdao.ydpaylib.hwapi;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.youdao.ydpaylib.CheckUtil;
import com.youdao.ydpaylib.HuaweiUtil;
import com.youdao.ydpaylib.PayResult;
import com.youdao.ydpaylib.R;
import com.youdao.ydpaylib.YDPayEvent;
import com.youdao.ydpaylib.YDPayManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HWPayActivity extends Activity {
    private static final String TAG = "HWPayActivity";
    /**
     * Built in onCreate and disconnected in onDestroy; pay requests from onNewIntent go through
     * it, and it is reconnected after a suspension or a resolved error.
     */
    private HuaweiApiClient client;
    private Object payInfo;
    /**
     * Request code for the pay screen started by startResolutionForResult; onActivityResult uses
     * it to read the PayResultInfo.
     */
    private final int REQ_CODE_PAY = 4001;

    /**
     * Hand-off slot filled by init before the activity starts; onCreate moves it into hwPayTask,
     * and onDestroy clears it as well, so the static reference lasts no longer than one launch.
     */
    private static YDPayManager.PayTask sHwPayTask;

    /**
     * Task owned by this instance: executed once the client connects, and cancelled in onDestroy
     * unless it is already cancelled.
     */
    private YDPayManager.PayTask hwPayTask;

    /**
     * 保存 sHwPayTask, 为防止内存泄漏，使用后必须置空
     */
    public static void init(YDPayManager.PayTask hwPayTask) {
        sHwPayTask = hwPayTask;
    }

    /**
     * Does nothing for a null context or a non-EMUI ROM. The text after the first '_' of the ROM
     * version is kept (all of it when there is no '_'), cut to two dot parts and compared as a
     * float: "a_10.0.0" becomes "10.0", and 10.0 >= 3.1 starts the activity, while "a_3.0" gives
     * 3.0 and posts HW_NOT_SUPPORT_ERROR, as does any text that fails to parse.
     */
    public static void startHWPay(Activity context) {
        if (context == null || !HuaweiUtil.Rom.isEmui()) {
            return;
        }
        String version = HuaweiUtil.Rom.getVersion();
        int firstCutSymbolIndex = version.indexOf('_');
        String lastVersion = version.substring(firstCutSymbolIndex + 1);
        String[] split = lastVersion.split("\\.");
        // Only versions with three or more parts are cut; "3.1" passes unchanged, whereas "3.1.2"
        // would make parseFloat throw.
        if (split.length > 2) {
            lastVersion = String.format("%s.%s", split[0], split[1]);
        }
        try {
            float floatVersion = Float.parseFloat(lastVersion);
            // Parsing "3.1" yields exactly 3.1F, so that version itself is accepted.
            if (floatVersion >= 3.1F) {
                context.startActivity(new Intent(context, HWPayActivity.class));
            } else {
                YDPayEvent.postAResult(PayResult.HW_NOT_SUPPORT_ERROR);
            }
        } catch (Exception e) {
            YDPayEvent.postAResult(PayResult.HW_NOT_SUPPORT_ERROR);
        }
    }

    public static final String HW_PAY_REAL_CALL = "real_call";
    public static final String HW_PAY_REAL_CALL_RESULT = "real_call_result";

    /**
     * Starts this activity with a true flag and the JSON string as extras; onNewIntent acts only
     * when that flag is set. A null context is ignored.
     */
    public static void payRealCall(Activity context, String result) {
        if (context != null) {
            final Intent intent = new Intent(context, HWPayActivity.class);
            intent.putExtra(HW_PAY_REAL_CALL, true);
            intent.putExtra(HW_PAY_REAL_CALL_RESULT, result);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, and showLoading needs the
        // layout in place for findViewById to find the progress bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_progress);
        showLoading();

        // With no stored task there is nothing to pay, so the activity closes at once and posts no
        // result.
        if (sHwPayTask == null) {
            finish();
            return;
        }

        hwPayTask = sHwPayTask;
        // The task receives this activity before the static slot is cleared, so from here on only
        // this instance holds it.
        hwPayTask.setActivity(HWPayActivity.this);

        sHwPayTask = null;

        client = new HuaweiApiClient.Builder(this).addApi(HuaweiPay.PAY_API)
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.i(TAG, "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
                        // User-resolvable errors are resolved, and the outcome comes back to
                        // onActivityResult under REQUEST_HMS_RESOLVE_ERROR. Others end the payment.
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
                            final int errorCode = connectionResult.getErrorCode();
                            // A main-looper Handler makes resolveError start its screen on the UI
                            // thread, whatever thread delivered the failure.
                            Handler handler = new Handler(HWPayActivity.this.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HuaweiApiAvailability.getInstance().resolveError(HWPayActivity.this,
                                            errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        } else {
                            finish();
                            YDPayEvent.postAResult(PayResult.HW_CONNECTION_FAIL_ERROR);
                        }
                    }
                })
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        Log.i(TAG, "HuaweiApiClient 连接成功");
                        pay();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Reconnecting is skipped while the activity is finishing, so a closing
                        // screen does not open a new connection.
                        if (!isFinishing()) {
                            client.connect(HWPayActivity.this);
                        }
                        Log.i(TAG, "HuaweiApiClient 连接断开");
                    }
                })
                .build();
        client.connect(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents built by payRealCall carry this flag; any other new intent is ignored.
        boolean isRealCall = intent.getBooleanExtra(HW_PAY_REAL_CALL, false);
        String result = intent.getStringExtra(HW_PAY_REAL_CALL_RESULT);
        if (isRealCall) {
            HuaweiPay.HuaweiPayApi.pay(client, createPayReq(result)).setResultCallback(new PayResultCallback());
        }
    }

    private class PayResultCallback implements ResultCallback<com.huawei.hms.support.api.pay.PayResult> {
        @Override
        public void onResult(com.huawei.hms.support.api.pay.PayResult payResult) {
            Status status = payResult.getStatus();
            // Status 0 lets the payment screen start, and its outcome arrives under REQ_CODE_PAY.
            // Other codes, or a screen that cannot start, report PAY_ERROR.
            if (status.getStatusCode() == 0) {
                try {
                    status.startResolutionForResult(HWPayActivity.this, REQ_CODE_PAY);
                } catch (IntentSender.SendIntentException exception) {
                    Log.e(TAG, "启动支付失败" + exception.getMessage());
                    YDPayEvent.postAResult(PayResult.PAY_ERROR);
                    finish();
                }
            } else {
                Log.i(TAG, "支付失败，原因 :" + status.getStatusCode());
                YDPayEvent.postAResult(PayResult.PAY_ERROR);
                finish();
            }
        }
    }

    /**
     * Returns quietly without a client or while finishing; when not yet connected it calls
     * connect, and onConnected then calls pay again. Otherwise it hides the spinner and executes
     * the task. Exceptions are only printed, so a failing execute posts no result here.
     */
    private void pay() {
        try {
            if (client == null || isFinishing()) {
                return;
            }

            if (!client.isConnected()) {
                Log.i(TAG, "支付失败，原因：HuaweiApiClient未连接");
                client.connect(this);
                return;
            }

            if (hwPayTask != null) {
                hideLoading();
                hwPayTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are copied with optString/optInt, so a missing key yields an empty string or 0. Only
     * the JSONObject constructor can throw; on text that is not a JSON object the exception is
     * printed and a PayReq with no fields set is returned.
     */
    private PayReq createPayReq(String result) {
        Log.d(TAG, "result = " + result);
        PayReq payReq = new PayReq();
        try {
            JSONObject params = new JSONObject(result);
            payReq.productName = params.optString("productName");
            payReq.productDesc = params.optString("productDesc");
            payReq.merchantId = params.optString("merchantId");
            payReq.applicationID = params.optString("applicationID");
            payReq.amount = params.optString("amount");
            payReq.requestId = params.optString("requestId");
            payReq.sdkChannel = params.optInt("sdkChannel");
            payReq.urlVer = params.optString("urlVer");
            payReq.url = params.optString("url");
            payReq.currency = params.optString("currency");
            payReq.sign = params.optString("sign");
            payReq.merchantName = params.optString("merchantName");
            payReq.serviceCatalog = params.optString("serviceCatalog");
            payReq.extReserved = params.optString("extReserved");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payReq;
    }

    /**
     * Request code given to resolveError; the outcome of the resolution returns to
     * onActivityResult under it.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    /**
     * Extra key read from the resolution result to obtain the final connection error code.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resolution counts as solved only when resultCode is RESULT_OK and the extra holds
        // SUCCESS; then a connect not already under way leads to onConnected and pay again. Every
        // other outcome finishes with HW_CONNECTION_FAIL_ERROR.
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == RESULT_OK) {
                int errorCode = data.getIntExtra(EXTRA_RESULT, 0);
                if (errorCode == ConnectionResult.SUCCESS) {
                    Log.i(TAG, "错误成功解决");
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect(this);
                    }
                } else if (errorCode == ConnectionResult.CANCELED) {
                    Log.i(TAG, "解决错误过程被用户取消");
                    finish();
                    YDPayEvent.postAResult(PayResult.HW_CONNECTION_FAIL_ERROR);
                } else if (errorCode == ConnectionResult.INTERNAL_ERROR) {
                    Log.i(TAG, "发生内部错误，重试可以解决");
                    finish();
                    YDPayEvent.postAResult(PayResult.HW_CONNECTION_FAIL_ERROR);
                } else {
                    Log.i(TAG, "未知返回码");
                    finish();
                    YDPayEvent.postAResult(PayResult.HW_CONNECTION_FAIL_ERROR);
                }
            } else {
                Log.i(TAG, "调用解决方案发生错误");
                finish();
                YDPayEvent.postAResult(PayResult.HW_CONNECTION_FAIL_ERROR);
            }
        } else if (requestCode == REQ_CODE_PAY) {
            if (resultCode == RESULT_OK) {
                PayResultInfo payResultInfo = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
                if (payResultInfo != null) {
                    // Return code 0 is success: the spinner is hidden and CheckUtil.checkPay
                    // receives this activity; unlike the failure branches, this branch neither
                    // posts a result nor calls finish.
                    if (payResultInfo.getReturnCode() == 0) {
                        String orderId = payResultInfo.getOrderID();
                        hideLoading();
                        CheckUtil.checkPay(this);
                        Log.i(TAG, "商户名称: " + payResultInfo.getUserName());
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.i(TAG, "订单编号: " + orderId);
                        }
                        Log.i(TAG, "支付金额: " + payResultInfo.getAmount());
                        // getTime is read as epoch milliseconds through Long.valueOf; a
                        // non-numeric value throws NumberFormatException, which is caught so that
                        // only the raw text gets logged.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        String date = payResultInfo.getTime();
                        if (date != null) {
                            try {
                                Log.i(TAG, "交易时间: " + dateFormat.format(new Date(Long.valueOf(date))));
                            } catch (NumberFormatException e) {
                                Log.i(TAG, "交易时间解析出错 time: " + date);
                            }
                        }
                        Log.i(TAG, "商户订单号: " + payResultInfo.getRequestId());
                    } else if (30000 == payResultInfo.getReturnCode()) {
                        Log.i(TAG, "支付失败：用户取消" + payResultInfo.getErrMsg());
                        YDPayEvent.postAResult(PayResult.PAY_CANCEL);
                        finish();
                    } else {
                        Log.i(TAG, "支付失败：" + payResultInfo.getErrMsg());
                        YDPayEvent.postAResult(PayResult.PAY_ERROR);
                        finish();
                    }
                } else {
                    YDPayEvent.postAResult(PayResult.PAY_ERROR);
                    finish();
                }
            } else {
                // Any result code other than RESULT_OK from the pay screen is reported as
                // PAY_ERROR.
                Log.i(TAG, "resultCode为0, 用户未登录 CP可以处理用户不登录事件");
                YDPayEvent.postAResult(PayResult.PAY_ERROR);
                finish();
            }
        } else {
            // Unknown request codes close the activity without posting a result.
            finish();
        }
    }

    private void showLoading() {
        View view = findViewById(R.id.loading_progress_bar);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the task starts executing and again when the payment succeeds.
     */
    private void hideLoading() {
        View view = findViewById(R.id.loading_progress_bar);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is disconnected, the task is cancelled unless already cancelled, and the
        // static slot is cleared so that a task stored by init but never taken by onCreate is not
        // kept.
        if (client != null) {
            client.disconnect();
        }

        if (hwPayTask != null && !hwPayTask.isCancelled()) {
            hwPayTask.cancel(true);
            hwPayTask = null;
        }

        sHwPayTask = null;
    }
}
