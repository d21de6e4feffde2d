/*
 * Logs in with a username and password in two network steps. First it fetches a pc/pci pair. It
 * then sends the RSA-encrypted credentials in an "lo" header to either the login URL or the
 * bind-cookie URL, with pci formatted into the URL. login stores the username, password and
 * application context in fields, and the later async callbacks read them, so login must run before
 * any request. Results are reported through YDLoginManager's deliverSuccess, deliverError and
 * bind-failure methods.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.utils.EncryptUtil;
import com.youdao.ydaccount.utils.StringUtil;
import com.youdao.ydaccountshare.R;
import com.youdao.ydinternet.YDNetworkResponse;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetEaseLogin extends BaseLogin {

	private String mUserName = null;
	private String mUserPwd = null;
	private Context mContext = null;

	@Override
	public void login(Activity activity) {
		// Keeps the application context, which outlives the activity, for the async callbacks
		// below.
		mContext = activity.getApplicationContext();
		Params params = YDLoginManager.getInstance(mContext).getParams();
		mUserName = params.getUserName();
		mUserPwd = params.getPwd();
		// Both values must be non-empty to start the request chain; otherwise a PASSWORD_ERROR is
		// reported at once.
		if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPwd)) {
			getPCAndPCI();
		} else {
			YDLoginManager.getInstance(mContext).deliverError(
					new LoginException(
							LoginException.ERROR_CODE.PASSWORD_ERROR));
		}
	}

	private void getPCAndPCI() {
		// On success, pc and pci must both be non-empty before the next request, and params are
		// read again from the manager and null-checked at response time.
		LoginLoader.getPCAndPCI("urstoken", "rsa",
				new YDLoginManager.NetworkListener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject o) {
						try {
							// getString throws JSONException when a key is missing, which the
							// catch below turns into an UNKNOWN error.
							String pc = o.getString("pc");
							String pci = o.getString("pci");
							if(!TextUtils.isEmpty(pc) && !TextUtils.isEmpty(pci)){
								if(YDLoginManager.getInstance(mContext).getParams() == null){
									YDLoginManager.getInstance(mContext).deliverError(new LoginException(
											LoginException.ERROR_CODE.UNKNOWN));
								}else{
									// In bind mode only a bind cookie is fetched; otherwise a full
									// login follows.
									if (YDLoginManager.getInstance(mContext)
											.getParams().isBindAccount()) {
										getBindCookie(pc, pci);
									} else {
										getLoginInfo(pc, pci);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							YDLoginManager.getInstance(mContext).deliverError(new LoginException(
									LoginException.ERROR_CODE.UNKNOWN));						}
					}

					@Override
					public void onError(LoginException e) {
						YDLoginManager.getInstance(mContext).deliverError(e);
					}

				});
	}

	/**
	 * pci fills the login URL's format placeholder, and pc is the key used to encrypt the
	 * credentials header.
	 */
	private void getLoginInfo(final String pc, String pci) {
		LoginVolley.doNetworkResponseRequest(
				String.format(LoginConsts.URS_HTTP_LOGIN_URL, pci),
				getLOHeader(pc),
				new YDLoginManager.NetworkListener<YDNetworkResponse>() {

					@Override
					public void onSuccess(YDNetworkResponse response) {
						try {
							// The body is decoded with the charset named in the response headers,
							// falling back to UTF-8.
							String str = new String(response.data,
									HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
							JSONObject o = new JSONObject(str);
							String userName = o.optString("username");
							String userId = o.optString("userid");
							// DICT-PC comes from the JSON body, while DICT_SESS and DICT_LOGIN
							// come from Set-Cookie headers.
							String dictPC = o.optString("DICT-PC");
							String dictSess = LoginLoader.parseSetCookie(
									response.allHeaders, "DICT_SESS");
							String dictLogin = LoginLoader.parseSetCookie(
									response.allHeaders, "DICT_LOGIN");
							String bind_phone = o.optString("bind_phone","");
							String bind_phoneid = o.optString("bind_phoneid","");
							// Bind info is saved whether or not the login check below passes, as
							// long as both fields are present.
							if (!TextUtils.isEmpty(bind_phone) && !TextUtils.isEmpty(bind_phoneid)) {
								YDUserManager.getInstance(mContext).updateBindInfo(bind_phone, bind_phoneid);
							}
							// All five values must be non-empty; if any one is missing, the result
							// is UNKNOWN even though the server answered.
							if (!TextUtils.isEmpty(userName)
									&& !TextUtils.isEmpty(userId)
									&& !TextUtils.isEmpty(dictPC)
									&& !TextUtils.isEmpty(dictSess)
									&& !TextUtils.isEmpty(dictLogin)) {
								YDUserManager.getInstance(mContext).update(
										userName, userId, dictPC, dictSess,
										dictLogin,"urstoken",null);

								YDUserManager.getInstance(mContext)
										.updateLoginFromType("urstoken");
								// Success listeners receive the raw response body string.
								YDLoginManager.getInstance(mContext)
										.deliverSuccess(str);
							} else {
								YDLoginManager.getInstance(mContext).deliverError(new LoginException(
										LoginException.ERROR_CODE.UNKNOWN));
							}
						} catch (Exception e) {
							// Any exception here, such as malformed JSON or an unsupported
							// charset, becomes an UNKNOWN error.
							e.printStackTrace();
							YDLoginManager.getInstance(mContext).deliverError(new LoginException(
									LoginException.ERROR_CODE.UNKNOWN));						}
					}

					@Override
					public void onError(LoginException e) {
						YDLoginManager.getInstance(mContext).deliverError(e);
					}
				});
	}

	private void getBindCookie(String pc, String pci) {
		LoginVolley.doNetworkResponseRequest(
				String.format(LoginConsts.URS_GET_BIND_COOKIE_URL, pci),
				getLOHeader(pc),
				new YDLoginManager.NetworkListener<YDNetworkResponse>() {

					@Override
					public void onSuccess(YDNetworkResponse response) {
						try {
							// Only the DICT_BIND Set-Cookie header is used; the body is not read.
							String dict_bind = LoginLoader.parseSetCookie(
									response.allHeaders, "DICT_BIND");
							// Params and the bind flag are checked again here because they are
							// read at response time, and the cookie must be non-empty before it is
							// stored and binding continues.
							if (YDLoginManager.getInstance(mContext)
									.getParams() != null
									&& YDLoginManager.getInstance(mContext)
											.getParams().isBindAccount()
									&& !TextUtils.isEmpty(dict_bind)) {
								YDUserManager.getInstance(mContext)
										.updateBindCookie(dict_bind);
								YDLoginManager.getInstance(mContext)
										.bindThirdLogin();
							}
						} catch (Exception e) {
							// Failures here go both to the bind-failure callback, with code 0 and
							// the bind_failure string, and to the general error path.
							e.printStackTrace();
							YDLoginManager
									.getInstance(mContext)
									.onBindThirdAccountLoginFailure(
											0,
											mContext.getString(R.string.bind_failure));
							YDLoginManager.getInstance(mContext).deliverError(new LoginException(
									LoginException.ERROR_CODE.UNKNOWN));						}
					}

					@Override
					public void onError(LoginException e) {
						// A network error is reported the same two ways as an exception in
						// onSuccess.
						YDLoginManager.getInstance(mContext)
								.onBindThirdAccountLoginFailure(
										0,
										mContext.getString(R.string.bind_failure));
						YDLoginManager.getInstance(mContext).deliverError(e);
					}
				});
	}

	/**
	 * Builds the single "lo" header. The text
	 * username=<name>&password=<convertToMD5Format(password)> is RSA-encrypted with the
	 * hex-decoded pc as key, then hex-encoded. For example, user "a" gives
	 * username=a&password=<converted p> before encryption.
	 */
	private Map<String, String> getLOHeader(String pc) {
		Map<String,String > header = new HashMap<String, String>();
		try {
			byte[] result = EncryptUtil
					.rsa(String.format("username=%s&password=%s",
									mUserName, StringUtil.convertToMD5Format(mUserPwd))
							.getBytes("UTF-8"), EncryptUtil.hexDecode(pc.getBytes("UTF-8")));
			header.put("lo",	new String(EncryptUtil.hexEncode(result), "UTF-8"));
		} catch (Exception e) {
			// If encoding or encryption fails, the map is returned empty, so the request is sent
			// without the lo header.
			e.printStackTrace();
		}
		return header;
	}
}
