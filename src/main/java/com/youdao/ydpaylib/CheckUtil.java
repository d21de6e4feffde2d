/*
 * Confirms a finished payment with the server and reports the outcome. checkPay reads the current
 * order state from YDPayManager and starts a CheckPayTask carrying that order's payer. The task
 * shows a non-cancelable waiting dialog, then queries either the default endpoints in Constant or
 * the payer's own query URL through the host's PayAdapter. Afterwards it hides the dialog, posts a
 * PayResult through YDPayEvent and finishes the pay-result activity that started it.
 * isAppInstalled is a separate check for whether a package is present.
 */
package com.youdao.ydpaylib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.youdao.ydpaylib.aliapi.AliPayResultActivity;
import com.youdao.ydpaylib.hwapi.HWPayActivity;
import com.youdao.ydpaylib.interfaces.AbsPayer;
import com.youdao.ydpaylib.wxapi.WXPayEntryActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 确认支付的Task
 */

public class CheckUtil {

    /**
     * One-shot confirmation query bound to the activity that called checkPay; the payer, set
     * through setPayer before execute, decides which endpoint is queried and how the reply is
     * parsed.
     */
    private static class CheckPayTask extends UserTask<Void, Void, String> {
        /**
         * Held weakly so a pending query does not keep a destroyed activity alive; each use reads
         * it again and may get null.
         */
        private WeakReference<Activity> activityWeakReference;
        /**
         * Created lazily by setWaitingDialogState and reset to null by its own dismiss listener.
         */
        private SimpleDialog waitingDialog;
        /**
         * Null means the default server endpoints and the default JSON reply format are used.
         */
        private AbsPayer payer;

        public CheckPayTask(Activity activity) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void onPreExecute() {
            setWaitingDialogState(true);

        }

        @Override
        public String doInBackground(Void... params) {
            // The order state is read from the manager rather than stored in the task; checkPay
            // has already made sure it is not null.
            final YDPayManager.OrderState orderState = YDPayManager.getInstance().getOrderState();
            if ("WeChatPay".equals(orderState.payType)) {
                //微信自定义 定制。
                if (payer == null) {
                    // Default WeChat check: the order id fills the %s in QUERY_WX_URL and the
                    // request is posted with no form field, e.g. order 123 gives
                    // .../queryWechat?orderId=123.
                    String queryUrl = String.format(Constant.QUERY_WX_URL, orderState.orderId);
                    String result = YDPayManager.getInstance().getPayAdapter()

                            .postDataByNet(queryUrl, null, null);
                    return result;
                }
                // With a custom payer, its own URL and query parameters go through getDataByNet
                // instead, and its parser reads the reply later.
                String WxUrl = payer.getQueryWxUrl();
                String result = YDPayManager.getInstance().getPayAdapter().
                        getDataByNet(WxUrl, payer.getQueryParams());
                return result;
            } else if ("AliPay".equals(orderState.payType)) {
                //阿里自定义 定制。
                if (payer == null) {
                    // Default Alipay check also forwards the raw client-side pay result stored in
                    // the order state, as the form field aliResult.
                    String queryUrl = String.format(Constant.QUERY_ALI_URL, orderState.orderId);
                    String result = YDPayManager.getInstance().getPayAdapter()
                            .postDataByNet(queryUrl, "aliResult", orderState.payResult);
                    return result;
                }
                String ALiUrl = payer.getQueryALiUrl();
                String result = YDPayManager.getInstance().getPayAdapter().
                        getDataByNet(ALiUrl, payer.getQueryParams());
                return result;
            }
            //华为支付

            String hwUrl = payer.getQueryHwUrl();
            // Any other pay type is treated as Huawei, which is queried only through the payer's
            // URL and parameters.
            String result = YDPayManager.getInstance().getPayAdapter().
                    getDataByNet(hwUrl, payer.getQueryParams());
            return result;
        }

        @Override
        public void onPostExecute(String response) {
            setWaitingDialogState(false);
            // An empty or null reply is reported as a check error, not as a failure of the payment
            // itself.
            if (TextUtils.isEmpty(response)) {
                YDPayEvent.postAResult(PayResult.PAY_SUCCESS_CHECK_ERROR);
                checkFinish(activityWeakReference.get());
                return;
            }

            try {
                // Default replies must be JSON with a boolean result field, e.g. {"result":true}
                // passes and {"result":false} does not; a payer's parser must return text that
                // Boolean.parseBoolean reads as true, so only "true" in any letter case counts as
                // paid.
                boolean isPayOk =
                        payer == null ? new JSONObject(response).getBoolean("result") : Boolean.parseBoolean(payer.parserQueryResponse(response));
                if (isPayOk) {
                    // The payer is attached to the success event only; the error events below
                    // carry none.
                    YDPayEvent.postAResult(PayResult.PAY_SUCCESS, payer);
                    Activity activity = activityWeakReference.get();
                    if (activity != null) {
                        checkFinish(activity);
                    }
                    return;
                }
                YDPayEvent.postAResult(PayResult.PAY_SUCCESS_CHECK_ERROR);
                checkFinish(activityWeakReference.get());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when the reply could not be parsed as the expected JSON, which is
            // treated like a negative answer.
            YDPayEvent.postAResult(PayResult.PAY_SUCCESS_CHECK_ERROR);
            checkFinish(activityWeakReference.get());
        }

        /**
         * Finishes the activity only when it is one of the three pay-result activities; any other
         * activity, or null from a cleared reference, is left alone because instanceof is false
         * for null.
         */
        private void checkFinish(Activity activity) {
            if (activity instanceof WXPayEntryActivity) {
                activity.finish();
            }
            if (activity instanceof AliPayResultActivity) {
                activity.finish();
            }
            if (activity instanceof HWPayActivity) {
                activity.finish();
            }
        }

        /**
         * Shows or hides the waiting dialog; does nothing once the activity is gone, and swallows
         * any exception from building, showing or dismissing.
         */
        private void setWaitingDialogState(boolean isShowDialog) {
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            try {
                // A new dialog is built only for an activity that is not finishing; a later show
                // request reuses the existing dialog, and a hide request dismisses it if there is
                // one.
                if (waitingDialog == null && isShowDialog && !activity.isFinishing()) {
                    waitingDialog = new SimpleDialog.Builder(activity).style(R.style.SimpleDialog)
                            .setGravity(Gravity.CENTER)
                            .setContentView(R.layout.layout_progress_with_title)
                            .setContentViewListener(new SimpleDialog.OnSetContentViewListener() {
                                @Override
                                public void initViews(SimpleDialog dialog) {
                                    TextView message = (TextView) dialog.getView(R.id.tv_title);
                                    message.setText(R.string.ydpay_pay_waiting);
                                }

                                @Override
                                public void initData(SimpleDialog dialog) {

                                }

                                @Override
                                public void initListeners(SimpleDialog dialog) {

                                }
                            })
                            .cancelable(false)
                            .build();
                    waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clears the field only if it still holds this dialog, so the
                            // dismissal of an older dialog cannot drop a newer reference.
                            if (waitingDialog == dialog) {
                                waitingDialog = null;
                            }
                        }
                    });
                    waitingDialog.show();
                } else if (waitingDialog != null && isShowDialog) {
                    waitingDialog.show();
                } else if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
            } catch (Exception ex) {
                // Ignored
            }
        }

        /**
         * Returns the task itself so it can be chained straight into execute, as checkPay does.
         */
        public CheckPayTask setPayer(AbsPayer payer) {
            this.payer = payer;
            return this;
        }
    }




    /**
     * Does nothing when there is no order state, so no result event is posted in that case; a
     * failure to start the task is only printed.
     */
    public static void checkPay(Activity activity) {
        final YDPayManager.OrderState orderState = YDPayManager.getInstance().getOrderState();
        if (orderState != null) {
            try {
                new CheckPayTask(activity).setPayer(orderState.payer).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The string is used as a package name; an unknown name yields false instead of an exception.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

}
