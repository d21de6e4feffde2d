/*
 * Logs the user in either by phone number plus SMS code or through third-party accounts, each
 * handed to YDLoginManager with a Params object naming the login type. Every login entry first
 * passes canLogin, which checks the network and the agreement checkbox. Third-party entries
 * disable the login entries through the binding until onResume turns them back on, and activity
 * results are forwarded to the login manager. Requesting a code drives the shared
 * CountDownManager, whose ticks relabel the code button, and onDestroy detaches that listener from
 * the singleton. Static helpers build the launch intent for activities, fragments and plain
 * contexts.
 */
package com.youdao.crackingenglish.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.youdao.commoninfo.info.YDCommonLogManager;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.base.BaseBindingActivity;
import com.youdao.crackingenglish.common.router.WebRouter;
import com.youdao.crackingenglish.common.util.Utils;
import com.youdao.crackingenglish.databinding.ActivityLoginBinding;
import com.youdao.tools.NetWorkUtils;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.tools.Toaster;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseBindingActivity<ActivityLoginBinding> {
    private static final int NETEASE_REQUEST_CODE = 11;

    /**
     * Holds the listener of the most recent third-party attempt; each new attempt replaces it.
     */
    private LoginListener thirdLoginListener;

    /**
     * Set only when a code request succeeds, so it stays null until then; onDestroy hands it to
     * removeListener either way.
     */
    private CountDownManager.OnCountTimeListener countTimeListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping the disclaimer text opens the clause page through WebRouter.
        getBinding().disclaimerAndPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebRouter.INSTANCE.openClause(LoginActivity.this);
            }
        });

        //给 免责声明与隐私政策设置下下划线
        String text = getBinding().disclaimerAndPrivacyPolicy.getText().toString();
        SpannableStringBuilder sp = new SpannableStringBuilder(text);
        // The span covers the whole text from 0 to its length, and inclusive ends also underline
        // text later inserted at either edge.
        sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        getBinding().disclaimerAndPrivacyPolicy.setText(sp);
    }

    /**
     * Checks run in order: phone format, code format, then canLogin; the first failure shows its
     * own toast and stops. Unlike the third-party entries, this one leaves the login entries
     * enabled.
     */
    public void loginPhone(View v) {
        String phoneString = getBinding().phoneNum.getText().toString();
        if (!Utils.isPhoneNumString(phoneString)) {
            Toaster.show(this, R.string.phone_login_input_valid_phone);
            return;
        }

        String authCodeString = getBinding().phoneAuthCode.getText().toString();
        if (!Utils.isVerificationCode(authCodeString)) {
            Toaster.show(this, R.string.phone_login_input_valid_code);
            return;
        }

        if (!canLogin()) {
            return;
        }

        // Only user name, code and login type are supplied; other Params members keep their
        // defaults. The anonymous class reads the two local strings, which are effectively final.
        Params phoneParams = new Params() {
            @Override
            public String getUserName() {
                return phoneString;
            }

            @Override
            public String getValidateCode() {
                return authCodeString;
            }

            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.PHONE;
            }
        };

        // A new listener per attempt; the phone path does not store it in thirdLoginListener.
        YDLoginManager.getInstance(this).login(this, phoneParams,
                new LoginListener(this, null, "PhoneIDFCode"));
    }

    public void loginWechat(View v) {
        if (!canLogin()) {
            return;
        }
        // Each third-party entry has the same shape: gate, listener, Params with only a login
        // type, login call, click log, then disabling the entries.
        thirdLoginListener = new LoginListener(this, null, "weixin");

        Params weixinParams = new Params() {
            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.WEIXIN;
            }
        };
        YDLoginManager.getInstance(this).login(this, weixinParams, thirdLoginListener);

        YDCommonLogManager.getInstance().logOnlyName(this, "WeixinEntryBtn");

        // Entries stay disabled while the outside login flow runs; onResume enables them again
        // when this screen returns to the front.
        getBinding().setEnableLogin(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the login manager whatever the request code, so third-party flows
        // that report back through activity results reach it.
        YDLoginManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    public void loginWeibo(View v) {
        if (!canLogin()) {
            return;
        }
        thirdLoginListener = new LoginListener(this, null, "sina");
        Params weiboParams = new Params() {
            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.WEIBO;
            }
        };
        YDLoginManager.getInstance(this).login(this, weiboParams, thirdLoginListener);

        YDCommonLogManager.getInstance().logOnlyName(this, "WeiboEntryBtn");

        getBinding().setEnableLogin(false);
    }

    public void loginQQ(View v) {
        if (!canLogin()) {
            return;
        }
        thirdLoginListener = new LoginListener(this, null, "QQ");
        Params qqParams = new Params() {
            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.QQ;
            }
        };
        YDLoginManager.getInstance(this).login(this, qqParams, thirdLoginListener);

        YDCommonLogManager.getInstance().logOnlyName(this, "QQEntryBtn");

        getBinding().setEnableLogin(false);
    }

    public void loginNetease(View v) {
        if (!canLogin()) {
            return;
        }

        // The toast tells the user this option is not available yet; the click is still logged
        // below.
        Toaster.showMsg(this, "暂时没有这功能...");

        YDCommonLogManager.getInstance().logOnlyName(this, "NeteaseEntryBtn");

        // No outside flow starts here, so the login entries stay enabled.
        getBinding().setEnableLogin(true);
    }

    /**
     * The network is checked before the agreement box, so with both failing only the network toast
     * appears.
     */
    public boolean canLogin() {
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            Toaster.show(this, R.string.network_connect_unavailable);
            return false;
        }

        if (!getBinding().agree.isChecked()) {
            Toaster.show(this, R.string.must_agree_disclaimer_and_privacy_policy);
            return false;
        }

        return true;
    }

    public void requestValidateCode(View v) {
        // Logged before validation, so taps with an invalid number are counted too.
        YDCommonLogManager.getInstance().logOnlyName(this, "PhoneLoginIDFcode");

        String phoneNum = getBinding().phoneNum.getText().toString();
        if (!Utils.isPhoneNumString(phoneNum)) {
            Toaster.show(this, R.string.phone_login_input_valid_phone);
            return;
        }

        // The code button stays disabled until the request fails or the countdown's finish enables
        // it again.
        getBinding().getPhoneAuthCode.setEnabled(false);

        // The request callback can arrive after the screen is gone; each callback returns early
        // once the reference is cleared.
        final WeakReference<Activity> ref = new WeakReference<Activity>(this);

        YDLoginManager.getInstance(this).requestValidateCode(phoneNum, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object result, Object extra) {
                final Activity activity = ref.get();
                if (activity == null) {
                    return;
                }

                Toaster.show(activity,R.string.phone_login_validate_code_success);
                // Assigning the field inline lets onDestroy detach this listener. startCountTime
                // ignores the call if another start came within 600 ms.
                CountDownManager.getInstance().startCountTime(countTimeListener = new CountDownManager.OnCountTimeListener() {
                    @Override
                    public void onPreCountTime(int countTime) {
                        // countTime is 60 on this first tick, then 59 down to 0 in
                        // onProgressUpdate, formatted into the seconds label.
                        getBinding().getPhoneAuthCode.setText(activity.getString(R.string.phone_login_count_down_second, countTime));
                    }

                    @Override
                    public void onProgressUpdate(int countTime) {
                        getBinding().getPhoneAuthCode.setText(activity.getString(R.string.phone_login_count_down_second, countTime));
                    }

                    @Override
                    public void onPostCountTime() {
                        // Resets the shared count to 60 and clears the counting flag before the
                        // button is restored.
                        CountDownManager.getInstance().stopCountTime();
                        getBinding().getPhoneAuthCode.setText(R.string.phone_login_resend_verification_code);
                        getBinding().getPhoneAuthCode.setEnabled(true);
                    }
                });
            }

            @Override
            public void onError(URSAPI api, int resultCode, int resultErrorCode, Object result, Object extra) {
                final Activity activity = ref.get();
                if (activity == null) {
                    return;
                }

                // Re-enabled on any error so the user can ask again.
                getBinding().getPhoneAuthCode.setEnabled(true);

                String commonMsg = activity.getString(R.string.phone_login_validate_code_failure);
                // 411: an SMS unlock is needed, 412: too many failed attempts, 401: invalid phone number
                if (resultErrorCode == 411) {
                    // For 411 the result is an SmsUnlockCode carrying a code and a number; the
                    // dialog asks the user to text that code to that number.
                    SmsUnlockCode smsUnlockCode = (SmsUnlockCode)result;

                    String msgTip = commonMsg.concat("，请发送" + smsUnlockCode.getUnlockCode() + "至" + smsUnlockCode.getNumber() + "获取验证码");
                    // The dialog is only shown while the activity is not finishing.
                    if (!activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setMessage(msgTip)
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                } else if (resultErrorCode == 412) {
                    // Code 412 gets a dialog telling the user to retry after an hour.
                    String msgTip = commonMsg.concat("，验证码失败次数过多，请1小时之后重试~");
                    if (!activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setMessage(msgTip)
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                } else if (resultErrorCode == 401){
                    Toast.makeText(activity, "手机号码格式有误", Toast.LENGTH_LONG).show();
                } else {
                    // Any other code shows the generic failure text with the numeric code
                    // appended, for example ", code: 500".
                    Toast.makeText(activity,commonMsg + ", code: " + resultErrorCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, which is how entries disabled by a third-party
        // attempt come back.
        getBinding().setEnableLogin(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown singleton outlives this screen, so it lets go of this screen's listener.
        CountDownManager.getInstance().removeListener(countTimeListener);
    }

    /**
     * A context that is not an Activity has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
     * needed; setFlags replaces earlier flags and caller flags are added afterwards.
     */
    public static void startActivity(Context context, int... flags) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        addExtraFlags(intent, flags);
        context.startActivity(intent);
    }

    /**
     * A negative request code means no result is delivered, so this is a plain launch from the
     * fragment.
     */
    public static void startActivity(Fragment fragment, int... flags) {
        startActivityForResult(fragment, -1, flags);
    }

    public static void startActivityForResult(Activity activity, int requestCode, int... flags) {
        Intent intent = new Intent(activity, LoginActivity.class);
        addExtraFlags(intent, flags);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode, int... flags) {
        FragmentActivity activity = fragment.getActivity();
        // When the fragment is not attached, getActivity returns null and nothing is started.
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            addExtraFlags(intent, flags);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private static void addExtraFlags(Intent intent, int... flags) {
        // Each caller flag is OR-ed in; a null or empty array leaves the intent unchanged.
        if (flags != null && flags.length > 0) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
    }
}
