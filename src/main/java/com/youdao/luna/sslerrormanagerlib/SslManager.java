/*
 * Decides how a WebView reacts to an SSL error. Only SSL_INVALID errors get a second look: a
 * background task opens the failing URL through the platform's normal connection with one-second
 * timeouts. If that request succeeds, the task records the host in the default shared preferences
 * and lets the page load; a failed check cancels the load. The exception is a handshake failure
 * after the context is gone, which leaves the handler untouched. The singleton keeps the context
 * from its first getInstance call and hands it to each task.
 */
package com.youdao.luna.sslerrormanagerlib;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLHandshakeException;

public class SslManager {
    private static volatile SslManager instance;
    private SharedPreferences preferences;
    private Context context;

    private SslManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Double-checked locking on a volatile field creates a single instance; the context passed on
     * later calls is ignored.
     */
    public static SslManager getInstance(Context context) {
        if (null == instance) {
            synchronized (SslManager.class) {
                if (null == instance) {
                    instance = new SslManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A URL whose host is h maps to the key "DICT#SSL:h", so every path on one host shares one
     * entry.
     */
    private static String getKey(String url) {
        return String.format("DICT#SSL:%s", Uri.parse(url).getHost());
    }

    private boolean isValid(String url) {
        return preferences.contains(getKey(url));
    }

    public void handleSslError(SslErrorHandler sslErrorHandler, SslError sslError) {
        // Other primary errors, such as an untrusted or expired certificate, are cancelled at once
        // without a check.
        if (SslError.SSL_INVALID == sslError.getPrimaryError()) {
            checkError(sslErrorHandler, sslError.getUrl());
        } else {
            sslErrorHandler.cancel();
        }
    }

    private void checkError(SslErrorHandler sslErrorHandler, String url) {
        new CheckTask(context, sslErrorHandler, url).execute();
    }

    private static void showWarningDialog(final Context context, final SslErrorHandler sslErrorHandler, String url) {
        // An AlertDialog needs an activity window, so nothing is shown for an application context
        // and the handler is left as it is.
        if (context instanceof Application) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(context.getString(R.string.https_warning, url));
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sslErrorHandler.proceed();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sslErrorHandler.cancel();
            }
        });
        alertDialog.create().show();
    }

    private static class CheckTask extends AsyncTask<Void, Long, Boolean> {
        /**
         * Weak references let the handler and the context be collected while the request runs;
         * onPostExecute then does nothing if the handler has been collected.
         */
        private WeakReference<SslErrorHandler> sslErrorHandlerWeakReference;
        private WeakReference<Context> contextWeakReference;
        private String errorUrl;
        private Exception exception;

        public CheckTask(Context context, SslErrorHandler sslErrorHandler, String errorUrl) {
            sslErrorHandlerWeakReference = new WeakReference<>(sslErrorHandler);
            contextWeakReference = new WeakReference<>(context);
            this.errorUrl = errorUrl;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            if (TextUtils.isEmpty(errorUrl)) {
                return false;
            }
            URL url;
            try {
                url = new URL(errorUrl);
                URLConnection connection = url.openConnection();
                // Connect and read timeouts of 1000 ms each bound the check; getInputStream
                // performs the request, so a certificate or network failure is thrown here.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.getInputStream();
            } catch (Exception e) {
                exception = e;
            }

            if (exception != null) {
                return false;
            }

            if (contextWeakReference.get() != null) {
                // The host is recorded only when the request succeeded and the context is still
                // alive; commit writes synchronously, which runs here on the background thread.
                PreferenceManager.getDefaultSharedPreferences(contextWeakReference.get()).edit().putBoolean(getKey(errorUrl), true).commit();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // An empty URL leaves the handler untouched: neither proceed nor cancel is called.
            if (TextUtils.isEmpty(errorUrl)) {
                return;
            }

            SslErrorHandler sslErrorHandler = sslErrorHandlerWeakReference.get();
            if (null != sslErrorHandler) {
                if (result) {
                    sslErrorHandler.proceed();
                } else {
                    // A failed handshake is cancelled only while the context is still referenced;
                    // any other failure, such as a timeout or a malformed URL, is cancelled
                    // without that check.
                    if (exception instanceof SSLHandshakeException) {
                        if (contextWeakReference.get() != null) {
                            sslErrorHandler.cancel();
                        }
                    } else {
                        sslErrorHandler.cancel();
                    }
                }
            }
        }
    }
}
