/*
 * Runs a third-party login inside a WebView as a chain of network steps whose results are kept in
 * fields. onCreate fetches a pc/pci pair, and the pci goes into the login page URL. When the page
 * finishes on the fixed success URL, the pc is posted to the poll endpoint to get a persist
 * cookie, which LoginLoader.getAccessToken then exchanges for login info. Success is handed to
 * YDLoginManager, and each network or parse failure goes through deliverError; either way the
 * activity calls finish().
 */
package com.youdao.ydaccount.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.CommonInfo;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccountshare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyWebLoginActivity extends Activity {

    /**
     * Intent extra with the provider type; it becomes the tp parameter of the login and poll URLs
     * and is passed to both LoginLoader calls.
     */
    public static final String KEY_THIRD_PARTY_TYPE = "com.youdao.ydaccount.third.party.type.key";

    private WebView webView;
    private String thirdType;
    /**
     * Set by getPCAndPCI and read later by getLoginInfoWithPC, so the poll step depends on the
     * first request having succeeded.
     */
    private String pc;
    private String pci;
    /**
     * Filled from the poll response and consumed by getAccessToken.
     */
    private String persistCookie;
    /**
     * Kept so the anonymous callbacks can pass this activity to LoginLoader and YDLoginManager.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_third_party_web_login);

        thirdType = getIntent().getStringExtra(KEY_THIRD_PARTY_TYPE);
        webView = (WebView) findViewById(R.id.third_party_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every navigation in this same WebView and returning true keeps redirects
                // inside the activity, so onPageFinished sees the final success URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only an exact string match triggers polling; the same address with an added
                // query or fragment would not.
                if (url.equals(LoginConsts.LOGIN_SUCCESS_URL)) {
                    getLoginInfoWithPC();

                }
            }
        });

        // Starts the chain; nothing is loaded into the WebView until this request answers.
        getPCAndPCI();
    }

    private void getPCAndPCI() {
        LoginLoader.getPCAndPCI(thirdType, "", new YDLoginManager.NetworkListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    pc = jsonObject.getString(LoginConsts.PC_KEY);
                    pci = jsonObject.getString(LoginConsts.PCI_KEY);

                    // Both values must be non-empty. If either is empty, or getString threw
                    // because a key was missing, control falls through to an UNKNOWN error.
                    if (!TextUtils.isEmpty(pc) && !TextUtils.isEmpty(pci)) {
                        // For example, thirdType qq and pci abc give the server prefix followed by
                        // /login?app=mobile&product=DICT&tp=qq&cf=7&pci=abc.
                        String loginUrl = String.format(LoginConsts.LOGIN_URL, thirdType, pci);
                        webView.loadUrl(loginUrl);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException e) {
                deliverError(e);
            }
        });
    }

    private void getLoginInfoWithPC() {
        Map<String, String> params = new HashMap<>();
        // Only pc is sent; pci was used solely in the page URL.
        params.put(LoginConsts.PC_KEY, pc);
        // The string form of the CommonInfo instance is appended after the formatted poll URL,
        // which ends in tp= and the provider type.
        LoginVolley.doStringRequest(String.format(LoginConsts.POLL_URL, thirdType) + CommonInfo.getInstance(),
                params, new YDLoginManager.NetworkListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // The body must parse as JSON and carry a non-empty DICT-PC value;
                            // otherwise the UNKNOWN error is delivered.
                            JSONObject jsonObject = new JSONObject(s);
                            persistCookie = jsonObject.getString(LoginConsts.PERSIST_COOKIE_KEY);
                            if (!TextUtils.isEmpty(persistCookie)) {
                                getAccessToken();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                    }

                    @Override
                    public void onError(LoginException e) {
                        deliverError(e);
                    }
                }
        );
    }

    private void getAccessToken() {
        LoginLoader.getAccessToken(mActivity, thirdType, persistCookie, new YDLoginManager.NetworkListener<String>() {
            @Override
            public void onSuccess(String loginInfo) {
                // The activity closes only after the login info has been handed over.
                YDLoginManager.getInstance(mActivity).deliverSuccess(loginInfo);
                finish();
            }

            @Override
            public void onError(LoginException e) {
                deliverError(e);
            }
        });
    }

    /**
     * Shared error exit for all three steps: report to the login manager, then close the activity.
     */
    private void deliverError(LoginException exception) {
        YDLoginManager.getInstance(mActivity).deliverError(exception);
        finish();
    }
}
