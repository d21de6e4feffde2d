/*
 * Logs in by phone number through the URSdk API, using either an SMS code or a password. It also
 * offers static helpers to request an SMS code, build the reset-password URL and ask whether a
 * number has a password set. init creates the URSdk API the first time it runs, using the shared
 * config and a static application context that the other methods read. After the SDK succeeds, the
 * NEConfig token and id drive either a bind-cookie request or an SSO login through LoginLoader,
 * and results are reported to YDLoginManager.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.utils.Ciphers;
import com.youdao.ydaccount.utils.LoginUtils;
import com.youdao.ydaccountshare.R;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydinternet.YDNetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class PhoneLogin extends BaseLogin {
	private static final String TAG = "PhoneLogin";
	/**
	 * Set by init and never cleared; while it is null the URSdk API has not been created.
	 */
	private static Context sContext;

	static void init(Context context) {
		// This guard makes repeated init calls no-ops, so each static entry point can safely call
		// init first.
		if (sContext == null) {
			sContext = context.getApplicationContext();
			URSdk.createAPI(
					sContext,
					YDAccountShareConfig.getInstance().getUrsProduct(),
					YDAccountShareConfig.getInstance().getUrsServerPubkey(),
					YDAccountShareConfig.getInstance().getUrsClientPrikey());
			NELoginAPIFactory.getInstance().requestInitMobApp();
		}
	}

	@Override
	public void login(Activity activity) {
		// The activity is used only to initialise when sContext is still unset.
		if (sContext == null && activity != null) {
			init(activity.getApplicationContext());
		}

		String phoneNum = YDLoginManager.getInstance(sContext).getParams()
				.getUserName();
		String pwd = YDLoginManager.getInstance(sContext).getParams().getPwd();
		String validateCode = YDLoginManager.getInstance(sContext).getParams()
				.getValidateCode();

		// An invalid phone number only shows a toast and returns, without calling deliverError.
		if (!LoginUtils.isPhoneNumString(phoneNum)) {
			Toast.makeText(activity, R.string.phone_not_validate_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Exactly one credential must be given. A valid code with an empty password selects SMS
		// login, and a password with an empty code selects password login. Anything else, such as
		// both being filled, or an invalid code with no password, gives UNKNOWN.
		if (LoginUtils.isValidateCodeValidate(validateCode)
				&& TextUtils.isEmpty(pwd)) {
			validateCodeLogin(phoneNum, validateCode);
		} else if (!TextUtils.isEmpty(pwd) && TextUtils.isEmpty(validateCode)) {
			pwdLogin(phoneNum, pwd);
		} else {
			YDLoginManager.getInstance(sContext).deliverError(
					new LoginException(LoginException.ERROR_CODE.UNKNOWN));
		}
	}

	private void validateCodeLogin(String phoneNum, String validateCode) {
		URSAPICallback callback = new URSAPICallback() {
			@Override
			public void onSuccess(URSAPI ursapi, Object result, Object extra) {
				// Params are read again at callback time; if they are null, the result is UNKNOWN.
				if(YDLoginManager.getInstance(sContext).getParams() == null){
					YDLoginManager.getInstance(
							sContext).deliverError(
							new LoginException(
									LoginException.ERROR_CODE.UNKNOWN));
				}else{
					if (YDLoginManager.getInstance(
							sContext).getParams().isBindAccount()) {
						// After the SDK succeeds, the token and id read from NEConfig feed the
						// next request.
						getBindCookie(NEConfig.getToken(), NEConfig.getId());
					} else {
						getSSOLoginInfo(NEConfig.getToken(), NEConfig.getId());
					}
				}
			}

			@Override
			public void onError(URSAPI ursapi, int resultCode, int errorCode, Object result,
					Object extra) {
				Log.i(TAG, "PhoneLogin validateCodeLogin onError " + resultCode
						+ " msg " + result);
				// In bind mode, failures also go to the bind-failure callback with the SDK's error
				// code. The delivered message joins errorCode and result, so 412 and "x" give
				// "412x".
				if (YDLoginManager.getInstance(sContext)
						.getParams() != null
						&& YDLoginManager.getInstance(sContext)
								.getParams().isBindAccount()) {
					YDLoginManager.getInstance(sContext)
							.onBindThirdAccountLoginFailure(errorCode, result.toString());
				}
				YDLoginManager
						.getInstance(sContext)
						.deliverError(
								new LoginException(
										LoginException.ERROR_CODE.PASSWORD_ERROR,
										errorCode + result.toString()));
			}
		};
		// The callback is attached through customize before build, so the SDK result arrives
		// there.
		URSdk.customize(callback).build()
				.vertifySmsCode(phoneNum, validateCode, null);
	}

	private void getBindCookie(String token, String id) {

		// Token and id fill the URL's placeholders in that order, and the user's stored cookie
		// header is sent with the request.
		String url = String.format(LoginConsts.PHONE_GET_BIND_COOKIE,
				token, id);

		LoginVolley.doNetworkResponseRequest(
				url,
				YDUserManager.getInstance(sContext).getCookieHeader(),
				new YDLoginManager.NetworkListener<YDNetworkResponse>() {
					@Override
					public void onSuccess(YDNetworkResponse response) {
						String dict_bind = LoginLoader.parseSetCookie(
								response.allHeaders, "DICT_BIND");
						if (YDLoginManager.getInstance(sContext)
								.getParams().isBindAccount()
								&& !TextUtils.isEmpty(dict_bind)) {
							YDUserManager.getInstance(sContext)
									.updateBindCookie(dict_bind);
							YDLoginManager.getInstance(sContext)
									.bindThirdLogin();
						}
					}

					@Override
					public void onError(LoginException e) {
						// Network failures reach only the bind-failure callback, with code -1 and
						// the network_error string, and not deliverError.
						YDLoginManager
								.getInstance(sContext)
								.onBindThirdAccountLoginFailure(
										-1,
										sContext.getString(R.string.network_error));
					}
				});
	}

	private void pwdLogin(String phoneNum, String pwd) {
		LoginOptions loginOptions = new LoginOptions(
				LoginOptions.AccountType.MOBILE);
		URSAPICallback callback = new URSAPICallback() {
			@Override
			public void onSuccess(URSAPI ursapi, Object result, Object extra) {
				// Same bind-or-SSO split as SMS login, except that null params fall through to SSO
				// here.
				if (YDLoginManager.getInstance(sContext).getParams() != null
						&& YDLoginManager.getInstance(sContext).getParams().isBindAccount()) {
					getBindCookie(NEConfig.getToken(), NEConfig.getId());
				} else {
					getSSOLoginInfo(NEConfig.getToken(), NEConfig.getId());
				}
			}

			@Override
			public void onError(URSAPI ursapi, int resultCode, int errorCode, Object result,
					Object extra) {
				Log.i(TAG, "PhoneLogin pwdLogin errorCode " + errorCode);
				if (YDLoginManager.getInstance(sContext)
						.getParams() != null
						&& YDLoginManager.getInstance(sContext)
								.getParams().isBindAccount())
					YDLoginManager.getInstance(sContext)
							.onBindThirdAccountLoginFailure(errorCode, result.toString());
				// The numeric code is prefixed only for 420, so 420 gives "420" followed by the
				// fixed text, while any other code gives the fixed text alone.
				YDLoginManager
						.getInstance(sContext)
						.deliverError(
								new LoginException(
										LoginException.ERROR_CODE.PASSWORD_ERROR,
										(errorCode == 420 ? errorCode : "")
												+ "手机号或密码错误~"));
			}
		};
		URSdk.customize(callback).build()
				.requestURSLogin(phoneNum, pwd, loginOptions);
	}

	private void getSSOLoginInfo(String token, String opToken) {
		// deliverSSOComplete fires before the SSO request starts, so it is delivered even if that
		// request then fails.
		YDLoginManager.getInstance(sContext).deliverSSOComplete();
		LoginLoader.getSSOLoginInfo(sContext, "urs-phone", token, opToken,
				new YDLoginManager.NetworkListener<String>() {

					@Override
					public void onSuccess(String str) {
						YDLoginManager.getInstance(sContext)
								.deliverSuccess(str);
					}

					@Override
					public void onError(LoginException e) {
						// The loader's own exception is discarded and replaced by UNKNOWN.
						YDLoginManager.getInstance(sContext)
								.deliverError(
										new LoginException(
												LoginException.ERROR_CODE.UNKNOWN));
					}

				});

	}

	/**
	 * 请求向手机下发验证码
	 */
	static void requestValidateCode(final String phoneNum,
			final URSAPICallback callback, Context context) {
		// init makes sure the SDK exists even if no login has run yet.
		init(context);

		// The SDK reports the outcome only to the caller's callback; no progress indicator is set.
		URSdk.customize(callback).setProgress(null).build()
				.aquireSmsCode(phoneNum);
	}

	static String getSetPhoneLoginPswUrl(Context context) {
		// The NEConfig id is read only after init, and it fills the reset URL's placeholder.
		init(context);
		return String
				.format(LoginConsts.RESET_PHONE_LOGIN_PSW,
						NEConfig.getId());
	}

	static void isPhoneNumSetPwd(Context context, final String phoneNum,
			final YDLoginManager.OnPhoneNumIsSetPassword onPhoneNumIsSetPassword) {
		// An empty number or a null listener returns silently, without calling back.
		if (TextUtils.isEmpty(phoneNum) || onPhoneNumIsSetPassword == null) {
			return;
		}
		init(context);
		VolleyManager.getInstance().doStringRequest(new BaseRequest() {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The payload is the plain string mobile=<number>, AES-encrypted with the NEConfig
				// key and sent alongside the id as form params; for example, number 123 gives
				// mobile=123 before encryption.
				String key = "mobile=" + phoneNum;
				String secret = Ciphers.aesEncrypt(key, NEConfig.getKey());
				params.put("id", NEConfig.getId());
				params.put("params", secret);
				return params;
			}

			// POST
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			public String getURL() {
				return "http://reg.163.com/interfaces/yd/checkAccountState.do";
			}

		}, new VolleyManager.Listener<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "isPhoneNumSetPwd onSuccess " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing passSet counts as false, and malformed JSON and network errors
					// also report false, so false does not always mean no password is set.
					boolean isSet = jsonObject.optBoolean("passSet", false);
					onPhoneNumIsSetPassword.isSetPassword(isSet);
				} catch (JSONException e) {
					onPhoneNumIsSetPassword.isSetPassword(false);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(com.youdao.ydvolley.VolleyError e) {
				onPhoneNumIsSetPassword.isSetPassword(false);
				Log.i(TAG, "isPhoneNumSetPwd onError " + e);
			}
		});
	}

}
