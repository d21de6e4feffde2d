/*
 * Starts a purchase through WeChat Pay, Alipay or Huawei pay. A singleton holds the PayAdapter set
 * by init and the item most recently requested, and each pay method builds a PayTask for that
 * request. The task shows a waiting dialog and fetches a prepay response through the adapter on a
 * background thread. Back on the main thread it parses the response into an OrderState stored on
 * the singleton, then passes the payment info to the chosen provider's SDK or app. Outcomes are
 * reported through YDPayEvent.postAResult, not return values, and init must run before any pay
 * method.
 */
package com.youdao.ydpaylib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youdao.ydpaylib.hwapi.HWPayActivity;
import com.youdao.ydpaylib.interfaces.AbsPayer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class YDPayManager {
    /**
     * 微信支付
     */
    public static final String WX_PAY_TYPE = "WeChatPay";

    /**
     * 支付宝支付
     */
    public static final String ALI_PAY_TYPE = "AliPay";

    /**
     * 华为支付
     */
    public static final String HW_PAY_TYPE = "HuaWei";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile YDPayManager instance;

    /**
     * Set by init and copied by each PayTask constructor, so a later init affects only tasks
     * created after it.
     */
    private PayAdapter payAdapter;
    private String itemId;
    private String itemType;
    /**
     * Replaced each time a prepay response is parsed successfully; later steps such as the pay
     * type and the Alipay raw result are written into this same object. It is null until the first
     * response has been parsed.
     */
    private OrderState orderState;

    private YDPayManager() {

    }

    /**
     * The first check skips locking once the instance exists; the second check, inside the lock,
     * stops two threads that both passed the first check from creating two instances.
     */
    public static YDPayManager getInstance() {
        if (instance == null) {
            synchronized (YDPayManager.class) {
                if (instance == null) {
                    instance = new YDPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any pay method; calling it again replaces the adapter only for tasks
     * built afterwards.
     */
    public void init(PayAdapter payAdapter) {
        this.payAdapter = payAdapter;
    }

    public PayAdapter getPayAdapter() {
        return payAdapter;
    }

    /**
     * Fails at the pay call itself, instead of failing later inside the background request.
     */
    private void checkInit() {
        if (payAdapter == null) {
            throw new RuntimeException("please call init first");
        }
    }

    public OrderState getOrderState() {
        return orderState;
    }

    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
    }

    /*
     * 维信支付
     * 
     * @param activity调用支付界面的activity
     * 
     * @param itemId商品id
     * 
     * @param itemType商品类型
     * 
     * @param special支付特征
     */
    public void payWX(Activity activity, String itemId, String itemType,
            String special) {

        // With no payer, the prepay URL is built from the adapter's product and these arguments,
        // and special is passed into its query string.
        checkInit();

        // Overwrites the item of any earlier request; getItemId and getItemType return these
        // values.
        this.itemId = itemId;
        this.itemType = itemType;
        new PayTask(activity, itemId, WX_PAY_TYPE, itemType, special)
                .execute();
    }

    /**
     * 维信支付
     * 
     * @param activity调用支付界面的activity
     * @param itemId 商品id
     * @param itemType 商品类型
     * @param payer 各类购买商品的实现
     */
    public void payWX(Activity activity, String itemId, String itemType,
                      AbsPayer payer) {
        checkInit();

        this.itemId = itemId;
        this.itemType = itemType;
        Log.d("YDPayManager", "payWX : payer = " + payer);

        // special is null because once a payer is set the URL comes from payer.getPrePayUrl and
        // special is ignored.
        new PayTask(activity, itemId, WX_PAY_TYPE, itemType, null)
                .setPayer(payer).execute();
    }

    /**
     * 支付宝支付
     * 
     * @param activity调用支付界面的activity
     * @param itemId 商品id
     * @param itemType 商品类型
     * @param special 支付特征
     */
    public void payAli(final Activity activity, String itemId,
                       String itemType, String special) {
        checkInit();

        this.itemId = itemId;
        this.itemType = itemType;
        new PayTask(activity, itemId, ALI_PAY_TYPE, itemType, special)
                .execute();
    }

    /**
     * 支付宝支付
     * 
     * @param activity 调用支付界面的activity
     * @param itemId 商品id
     * @param itemType 商品类型
     * @param payer 各类购买商品的实现
     */
    public void payAli(final Activity activity, String itemId,
                       String itemType, final AbsPayer payer) {
        checkInit();
        this.itemId = itemId;
        this.itemType = itemType;
        Log.d("YDPayManager", "payAli : payer = " + payer);
        new PayTask(activity, itemId, ALI_PAY_TYPE, itemType, null).setPayer(payer).execute();
    }

    /**
     * 华为支付
     * @param activity 调用支付界面的activity
     * @param itemId 商品id
     * @param itemType 商品类型
     * @param payer 各类购买商品的实现
     */
    public void payHuawei(final Activity activity, String itemId,
                          String itemType, final AbsPayer payer) {
        checkInit();
        this.itemId = itemId;
        this.itemType = itemType;
        Log.d("YDPayManager", "payHuawei : payer = " + payer);
        // The task is not executed here. It is handed to HWPayActivity.init, and that activity is
        // started with startHWPay.
        PayTask task = new PayTask(activity, itemId, HW_PAY_TYPE, itemType, null).setPayer(payer);
        HWPayActivity.init(task);
        HWPayActivity.startHWPay(activity);
    }

    private static final String TAG = "YDPayManager";
    /**
     * Message code that the Alipay background task sends and the handler checks before reading the
     * result.
     */
    private static final int RQF_PAY = 123;

    /**
     * Runs one prepay request and dispatches its result. onPreExecute shows the dialog,
     * doInBackground fetches the response, and onPostExecute parses it, launches payment and hides
     * the dialog in its finally block. Only itemId, payType and itemType pass through a Parcel.
     */
    public static class PayTask extends UserTask<Void, Void, String>
            implements Parcelable {
        private String itemId;
        private String payType;
        private Handler handler;
        /**
         * A weak reference, so a pending task does not keep an activity alive. Every use calls
         * get() again and may see null.
         */
        private WeakReference<Activity> activityWeakReference;
        /**
         * Set only when doInBackground fails, and read in onPostExecute to report SERVER_ERROR.
         */
        private Exception exception;
        private String itemType;
        private String special;
        private SimpleDialog waitingDialog;
        private AbsPayer payer;

        private PayAdapter payAdapter;

        public PayTask(Activity activity, String itemId, String payType,
                       String itemType, String special) {
            this.activityWeakReference = new WeakReference<Activity>(activity);
            this.itemId = itemId;
            this.payType = payType;
            this.itemType = itemType;
            this.special = special;
            // Reads the adapter now, so YDPayManager.init must already have run. With a null
            // adapter, doInBackground throws, and the caught exception is reported as a server
            // error.
            payAdapter = YDPayManager.getInstance().getPayAdapter();
        }

        public void setActivity(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        /**
         * Reads the fields in the same order writeToParcel writes them. The activity reference,
         * adapter, payer, handler and special all stay null, and the activity reference remains
         * null until setActivity is called.
         */
        protected PayTask(Parcel in) {
            itemId = in.readString();
            payType = in.readString();
            itemType = in.readString();
        }

        public static final Creator<PayTask> CREATOR = new Creator<PayTask>() {
            @Override
            public PayTask createFromParcel(Parcel in) {
                return new PayTask(in);
            }

            @Override
            public PayTask[] newArray(int size) {
                return new PayTask[size];
            }
        };


        @Override
        public void onPreExecute() {
            setWaitingDialogState(true);
        }

        /**
         * Three cases: no dialog and a show request builds and shows one; an existing dialog is
         * shown again on a show request; an existing dialog is dismissed on a hide request. With
         * no activity, it does nothing.
         */
        private void setWaitingDialogState(boolean isShow) {
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            // Any exception while building, showing or dismissing the dialog is swallowed, so a
            // dialog failure never cuts off onPostExecute.
            try {

                // A dialog is built only when the activity is not finishing, because adding a
                // window to a finishing activity can fail.
                if (waitingDialog == null && isShow && !activity.isFinishing()) {
                    waitingDialog = new SimpleDialog.Builder(activity).style(R.style.SimpleDialog).setGravity(Gravity.CENTER)//
                            .setContentView(R.layout.layout_progress_with_title)
                            .setContentViewListener(new SimpleDialog.OnSetContentViewListener() {
                                @Override
                                public void initViews(SimpleDialog dialog) {
                                    TextView textView = (TextView) dialog.getView(R.id.tv_title);
                                    textView.setText(R.string.ydpay_prepay_waiting);
                                }

                                @Override
                                public void initData(SimpleDialog dialog) {

                                }

                                @Override
                                public void initListeners(SimpleDialog dialog) {

                                }

                            }).cancelable(false).build();
                    // The field is cleared only when the dismissed dialog is the current one, so
                    // the next show request builds a fresh dialog.
                    waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (waitingDialog == dialog) {
                                waitingDialog = null;
                            }
                        }
                    });
                    waitingDialog.show();
                } else if (waitingDialog != null && isShow) {
                    waitingDialog.show();
                } else if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public String doInBackground(Void... arg0) {
            // Without a payer, the adapter fetches the built URL. With a payer, it also receives
            // payer.getPrePayParams(). Any exception is stored rather than thrown, so
            // onPostExecute can report it.
            try {
                if (payer == null) {
                    String result = payAdapter.getDataByNet(getPrePayUrl(payAdapter.getProduct(), itemId, payType,
                            itemType, special));
                    return result;
                } else {
                    String result = payAdapter.getDataByNet(getPrePayUrl(payAdapter.getProduct(), itemId, payType,
                            itemType, special), payer.getPrePayParams());
                    return result;
                }
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // If the activity has been collected, nothing is posted; the finally block's
                // dismiss also does nothing, because it checks the same reference.
                if (activityWeakReference.get() == null) {
                    return;
                }
                // An empty or null body and a stored exception both map to SERVER_ERROR.
                // checkFinish closes the host only when it is HWPayActivity.
                if (TextUtils.isEmpty(result) || exception != null) {
                    YDPayEvent.postAResult(PayResult.SERVER_ERROR);
                    checkFinish(activityWeakReference.get());
                    return;
                }
                String payInfo = null;
                // Without a payer, the response must be JSON with string fields result and
                // orderId. For example, {"result":"X","orderId":"42"} gives payInfo X and order id
                // 42. If either field is missing, getString throws and checkError classifies the
                // body.
                if (payer == null) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(result);
                        payInfo = jo.getString("result");
                        String orderId = jo.getString("orderId");
                        OrderState orderState = new OrderState();
                        orderState.orderId = orderId;
                        YDPayManager.getInstance().setOrderState(orderState);
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkError(result);
                        return;
                    }
                } else {
                    // The order id comes from the payer. The OrderState is stored before parsing,
                    // so it stays set even if parserPrePayResponse throws.
                    try {
                        OrderState orderState = new OrderState();
                        orderState.orderId = payer.getOrderId();
                        orderState.payer = payer;
                        YDPayManager.getInstance().setOrderState(orderState);
                        payInfo = payer.parserPrePayResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkError(result);
                        checkFinish(activityWeakReference.get());
                        return;
                    }
                }
                // A null result from parserPrePayResponse is reported as PRE_ORDER_ERROR.
                if (payInfo == null) {
                    YDPayEvent.postAResult(PayResult.PRE_ORDER_ERROR);
                    checkFinish(activityWeakReference.get());
                    return;
                }
                if (WX_PAY_TYPE.equals(payType)) {
                    // getOrderState is non-null here because both branches above store one before
                    // reaching this point.
                    YDPayManager.getInstance().getOrderState().payType = WX_PAY_TYPE;
                    try {
                        JSONObject jo = null;

                        IWXAPI api;
                        BaseReq payReq;
                        // Subtype 2 treats payInfo as a URL to open in WeChat's web view.
                        // Otherwise payInfo is JSON whose appid, partnerid, prepayid, noncestr,
                        // timestamp, package and sign fields are copied into a PayReq; a missing
                        // field throws.
                        if (payer != null && payer.getSubtype() == 2) {
                            OpenWebview.Req req = new OpenWebview.Req();
                            req.url = payInfo;
                            payReq = req;
                        } else {
                            jo = new JSONObject(payInfo);
                            payReq = new PayReq();
                            ((PayReq) payReq).appId = jo.getString("appid");
                            ((PayReq) payReq).partnerId = jo.getString("partnerid");
                            ((PayReq) payReq).prepayId = jo.getString("prepayid");
                            ((PayReq) payReq).nonceStr = jo.getString("noncestr");
                            ((PayReq) payReq).timeStamp = jo.getString("timestamp");
                            ((PayReq) payReq).packageValue = jo.getString("package");
                            ((PayReq) payReq).sign = jo.getString("sign");
                        }

                        api = WXAPIFactory.createWXAPI(
                                activityWeakReference.get(),
                                payAdapter.getWXAppID());
                        // The app id used to create the API is registered before any request is
                        // sent.
                        api.registerApp(payAdapter.getWXAppID());
                        // minimum WeChat SDK level that supports payment
                        if (api.getWXAppSupportAPI() >= 570425345) {
                            api.sendReq(payReq);
                        } else {
                            YDPayEvent.postAResult(PayResult.WX_NOT_SUPPORT_ERROR);
                        }

                    } catch (Exception e1) {
                        // Any parsing or SDK exception in the WeChat branch is reported as
                        // SERVER_ERROR.
                        YDPayEvent.postAResult(PayResult.SERVER_ERROR);
                        return;
                    }
                } else if (ALI_PAY_TYPE.equals(payType)) {
                    YDPayManager.getInstance().getOrderState().payType = ALI_PAY_TYPE;
                    // Created inside onPostExecute, the handler binds to that thread's looper, so
                    // handleMessage runs there and not on the background thread that sends the
                    // message. It is built once and reused.
                    if (handler == null) {
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                String rawResult = (String) msg.obj;
                                if (msg.what == RQF_PAY) {
                                    String resultState = Util
                                            .getAliPayResultState(rawResult);
                                    if ("9000".equals(resultState)) { // 支付成功

                                        // A success code does not post a result directly;
                                        // CheckUtil.checkPay is called with the activity instead.
                                        CheckUtil.checkPay(activityWeakReference.get());
                                    } else if ("6001".equals(resultState)) { // 支付取消
                                        YDPayEvent.postAResult(PayResult.PAY_CANCEL);
                                    } else { // 支付失败
                                        YDPayEvent.postAResult(PayResult.PAY_ERROR);
                                    }
                                }
                            }
                        };
                    }
                    // A payer whose subtype is not 1 opens the Alipay app through a URL scheme.
                    // With no payer, or with subtype 1, the Alipay SDK PayTask is used with
                    // payInfo as the order string.
                    if (payer != null && payer.getSubtype() != 1) {
                        try {
                            if (CheckUtil.isAppInstalled(activityWeakReference.get(), "com.eg.android.AlipayGphone")) {
                                String aliPayUrl = null;
                                JSONObject jo = new JSONObject(payInfo);
                                aliPayUrl = jo.optString("url");
                                if (aliPayUrl.contains("://")) {
                                    try {
                                        aliPayUrl = URLEncoder.encode(aliPayUrl, "utf-8");
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                Uri uri = Uri.parse(String.format("alipays://platformapi/startapp?appId=20000067&url=%s", aliPayUrl));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (activityWeakReference.get() != null) {
                                    activityWeakReference.get().startActivity(intent);
                                } else {
                                    YDPayEvent.postAResult(PayResult.PRE_ORDER_ERROR);
                                }

                            } else {
                                YDPayEvent.postAResult(PayResult.ALI_PAY_NOT_SUPPORT_EEROR);
                            }
                        } catch (JSONException e) {
                            // If payInfo is not JSON, the error is only logged and no result is
                            // posted.
                            e.printStackTrace();
                        }
                    } else {
                        final String payInfoFinal = payInfo;
                        new UserTask<String, Void, Boolean>() {
                            @Override
                            public Boolean doInBackground(String[] params) {
                                // The SDK's pay call blocks until the user finishes, so it runs in
                                // a separate UserTask. The raw result is stored in OrderState and
                                // then forwarded to the handler as an RQF_PAY message.
                                String rawResult = new com.alipay.sdk.app.PayTask(
                                        activityWeakReference.get())
                                        .pay(params[0],true);
                                YDPayManager.getInstance().getOrderState().payResult = rawResult;
                                Message msg = new Message();
                                msg.what = RQF_PAY;
                                msg.obj = rawResult;
                                handler.sendMessage(msg);
                                return null;
                            }
                        }.execute(payInfoFinal);
                    }
                } else if (HW_PAY_TYPE.equals(payType)) {
                    // For Huawei, payInfo goes straight to HWPayActivity.payRealCall with the
                    // current activity.
                    HWPayActivity.payRealCall(activityWeakReference.get(), payInfo);
                }
            } finally {
                // Runs on every path, early returns included, so the waiting dialog is hidden.
                setWaitingDialogState(false);
            }

        }

        /**
         * Only an HWPayActivity host is finished, after its dialog is hidden; any other activity
         * is left open.
         */
        private void checkFinish(Activity activity) {
            if (activity instanceof HWPayActivity) {
                setWaitingDialogState(false);
                activity.finish();
            }
        }

        /**
         * Without a payer, the body's error field maps to a result: 101 to NOT_LOGIN, 1 to
         * PAY_SUCCESS, 106 to PAY_SUCCESS_ALREADY, 104 to PRE_ORDER_ERROR and 109 to NOT_SELLING,
         * each returning at once. Any other code, a missing field or a non-JSON body falls through
         * to SERVER_ERROR. With a payer, payer.checkError runs and SERVER_ERROR is then posted as
         * well.
         */
        private void checkError(String result) {
            try {
                if (payer == null) {
                    JSONObject jo = new JSONObject(result);
                    String errCode = jo.getString("error");
                    if (errCode != null) {
                        if (errCode.equals("101")) {
                            YDPayEvent.postAResult(PayResult.NOT_LOGIN);
                            return;
                        } else if (errCode.equals("1")) {
                            YDPayEvent.postAResult(PayResult.PAY_SUCCESS);
                            return;
                        } else if (errCode.equals("106")) {
                            YDPayEvent.postAResult(PayResult.PAY_SUCCESS_ALREADY);
                            return;
                        } else if (errCode.equals("104")) {
                            YDPayEvent.postAResult(PayResult.PRE_ORDER_ERROR);
                            return;
                        } else if (errCode.equals("109")) {
                            YDPayEvent.postAResult(PayResult.NOT_SELLING);
                            return;
                        }
                    }
                } else {
                    payer.checkError(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            YDPayEvent.postAResult(PayResult.SERVER_ERROR);

        }

        /**
         * Returns this so it can be chained after the constructor. It must be called before
         * execute, since doInBackground reads payer.
         */
        private PayTask setPayer(AbsPayer payer) {
            this.payer = payer;
            return this;
        }

        /**
         * A payer supplies its own URL. Otherwise the arguments are formatted into the default
         * query unencoded, and a null argument becomes the text null, as in special=null.
         */
        private String getPrePayUrl(String product, String itemId,
                                    String payType, String itemType, String special) {
            if (payer != null) {
                return payer.getPrePayUrl();
            }
            return String
                    .format("http://dict.youdao.com/pay/lunapay/json/submit?product=%s&itemId=%s&payType=%s&itemType=%s&special=%s",
                            product, itemId, payType, itemType, special);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes only three strings. Their order must match the reads in PayTask(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(itemId);
            dest.writeString(payType);
            dest.writeString(itemType);
        }
    }

    /**
     * Filled by onPostExecute. orderId is always set; payer only on the payer path; payType for
     * WeChat and Alipay; payResult only on the Alipay SDK path.
     */
    public static class OrderState {
        public String orderId, payResult, payType;
        public AbsPayer payer;
    }

    /**
     * Returns the itemId passed to the most recent pay call, or null before any call.
     */
    protected String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }
}
