/*
 * Handles WebView SSL certificate errors by passing each error and its handler to the SslManager
 * for the view's context.
 */
package com.youdao.crackingenglish.ydk;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.luna.sslerrormanagerlib.SslManager;

public class BaseWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Super is not called, so WebViewClient's default of cancelling the load is replaced by
        // whatever SslManager does with the handler.
        SslManager.getInstance(view.getContext()).handleSslError(handler, error);
    }
}
