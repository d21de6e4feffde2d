/*
 * Turns the account library's login callbacks into app state for the hosting activity. When the
 * account login succeeds, it logs the event and copies the account's session and login cookies
 * into DictCookieManager for two server bases. It then calls register, which asks the user API for
 * the app's own user record. A good register result updates User, syncs cookies, tags log records
 * with the user and closes the activity with RESULT_OK. Any failure dismisses the loading dialog,
 * shows a toast or dialog and logs a failure event. The loading dialog is shared by every path:
 * showLoading creates it lazily, and each outcome dismisses it.
 */
package com.youdao.crackingenglish.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.youdao.commoninfo.info.YDCommonLogManager;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.common.Stats;
import com.youdao.crackingenglish.common.env.DictCookieManager;
import com.youdao.crackingenglish.common.util.CookieUtils;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.crackingenglish.network.api.UserApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;
import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.Server;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydmaterial.YDLoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * 登陆管理器回调
 */

public class LoginListener implements YDLoginManager.LoginListener<String> {

	private static final String TAG = "LoginListener";
	/**
	 * Supplies the context for toasts, logging and dialogs, and is the activity closed with
	 * RESULT_OK once registration succeeds.
	 */
	private Activity mActivity;
	/**
	 * May be null after construction; showLoading creates it on first use, and every outcome
	 * dismisses it only if it is non-null and showing.
	 */
	private YDLoadingDialog mLoadingDialog;
	/**
	 * Sent as the "type" value of the LoginSuccess event, so with the two-argument constructor
	 * that event carries a null type.
	 */
	private String mLoginType = null;

	/**
	 * Leaves mLoginType null.
	 */
	LoginListener(Activity activity, YDLoadingDialog loadingDialog) {
		mActivity = activity;
		mLoadingDialog = loadingDialog;
	}

	public LoginListener(Activity activity, YDLoadingDialog loadingDialog, String loginType) {
		mActivity = activity;
		mLoadingDialog = loadingDialog;
		mLoginType = loginType;
	}

	@Override
	public void onSSOComplete() {
		//开始登陆
		showLoading();
	}

	/**
	 * Stores the cookies before calling register, so they are already in DictCookieManager when
	 * the register request is built.
	 */
	@Override
	public void onSuccess(String userId) {

		Map<String, String> param = new HashMap<>();
		param.put("type", mLoginType);
		YDCommonLogManager.getInstance().logWithActionName(mActivity, "LoginSuccess", param);

		YDUserManager account = YDUserManager.getInstance(mActivity.getApplicationContext());
		Timber.d(account.getCookieString());
		// The app's own servers (API and pay) know the account by its session cookies.
		DictCookieManager.getInstance().put("http://api.example/oral/", "DICT_SESS=" + account.getSessionCookie());
		DictCookieManager.getInstance().put("http://api.example/oral/", "DICT_LOGIN=" + account.getLoginCookie());
		DictCookieManager.getInstance().put("https://oral.example/oral/", "DICT_SESS=" + account.getSessionCookie());
		DictCookieManager.getInstance().put("https://oral.example/oral/", "DICT_LOGIN=" + account.getLoginCookie());

		// The dialog stays up until register's onNext or onError dismisses it.
		showLoading();

		register();
	}

    private void testOnly() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

	/**
	 * retry(2) resubscribes up to twice after an error, so the request is tried at most three
	 * times and onError runs only after the third failure. Work runs on the IO scheduler, but
	 * results come back on the main thread, so the callbacks can touch dialogs, toasts and the
	 * activity directly.
	 */
	public void register() {
		ApiServiceProviders.INSTANCE.of()
				.get(UserApiService.class)
				.register()
				.subscribeOn(Schedulers.io())
				.retry(2)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<UserApiService.Responses.RegisterResult>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(UserApiService.Responses.RegisterResult result) {
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						// A reply that is not ok logs "profileError" and shows the failure toast.
						// Unlike onError, it does not log out, and the activity stays open.
						if (result.isOk()) {
							User.getInstance().update(result.user);
							CookieUtils.syncCookie();
							Toaster.show(mActivity, R.string.login_success);
							updateLogServerParams(mActivity);
							Stats.buildAction("LoginRequest").put("succ", "true").send();
							// The flag is only ever set to true here, never cleared, so an earlier
							// true value survives a later login that is not a new registration.
							if (result.newRegister) {
								LevelUnitManager.INSTANCE.setNewRegister(true);
							}
							mActivity.setResult(Activity.RESULT_OK);
							mActivity.finish();
						} else {
							Stats.buildAction("LoginRequest").put("succ", "false").put("type", "profileError").send();
							Toaster.show(mActivity, R.string.login_failed);
						}
					}

					@Override
					public void onError(Throwable e) {
						// A request that fails after every retry logs the account out, so the
						// account manager does not keep a login the app server never confirmed.
						YDLoginManager.getInstance(mActivity).logout();
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						Map<String, String> param = new HashMap<>();
						param.put("succ", "false");
						param.put("type", "accServerError");
						YDCommonLogManager.getInstance().logWithActionName(mActivity, "LoginRequest", param);
						Toaster.show(mActivity, R.string.network_connect_timeout);
						e.printStackTrace();
					}

					@Override
					public void onComplete() {
					}
				});
	}

	@Override
	public void onError(LoginException e) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		Timber.d(e.getErrorMessage() + e.getLoginErrorCode());
		if (!TextUtils.isEmpty(e.getErrorMessage()) && e.getErrorMessage().startsWith("420")) {
			showDialog(mActivity);
		} else if (!TextUtils.isEmpty(e.getErrorMessage()) && e.getErrorMessage().startsWith("401")) {
			Toaster.showMsg(mActivity, "登录失败，参数缺少或格式错误，请重新尝试~");
		} else if (!TextUtils.isEmpty(e.getErrorMessage()) && e.getErrorMessage().startsWith("412")) {
			Toaster.show(mActivity, R.string.phone_login_validate_code_input_too_much);
		} else if (!TextUtils.isEmpty(e.getErrorMessage()) && e.getErrorMessage().startsWith("413")) {
			Toaster.show(mActivity, R.string.phone_login_validate_code_invalide);
		} else {
			Toaster.showMsg(mActivity, e.getErrorMessage());
		}
		Map<String, String> param = new HashMap<>();
		param.put("type", e.getLoginErrorCode());
		YDCommonLogManager.getInstance().logWithActionName(mActivity, "LoginFail", param);
	}


	/**
	 * Showing is skipped while the activity is finishing, since a dialog cannot be attached to a
	 * window that is going away; the dialog is still created and kept for later use.
	 */
	public void showLoading() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new YDLoadingDialog(mActivity);
			mLoadingDialog.setLoadingText(R.string.waiting_hint);
		}
		if (mActivity != null && !mActivity.isFinishing()) {
			mLoadingDialog.show();
		}
	}
	
    /**
     * Writes userid and username into the params map that the default log server returns, so later
     * log records carry the signed-in user.
     */
    private static void updateLogServerParams(Activity activity) {
        Server server = YDLogTracker.getLogConfig().getServers().get("com.youdao.logstats.default_server");
        Map<String, String> params = server.getParams();
        params.put("userid", YDUserManager.getInstance(activity).getUserId());
        params.put("username", YDUserManager.getInstance(activity).getUserName());
    }

	/**
	 * Shows the first-login notice with one button labeled cancel that only closes it. Sizes are
	 * changed after show(), because the dialog's button and message views exist only once it is
	 * shown.
	 */
	private void showDialog(Activity activity) {
		if (activity == null) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("该手机号首次登录，请使用快速登录方式登录")
				.setPositiveButton("取消", null)
				.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(14);
		// Reaches the message TextView through the private mAlert and mMessageView fields to set
		// its size to 15. If a field is missing or inaccessible, the exception is printed and the
		// message keeps its default size.
		try {
			Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			Object mAlertController = mAlert.get(dialog);
			Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
			mMessage.setAccessible(true);
			TextView mMessageTextView = (TextView) mMessage.get(mAlertController);
			mMessageTextView.setTextSize(15);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
