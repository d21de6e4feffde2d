package com.youdao.crackingenglish.ydk;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.youdao.crackingenglish.common.constant.FileConsts;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;

public class CrackingYDKWebViewClient extends BaseWebViewClient {
    public static final String IMG_PROTOCOL_PREFIX = "wx://";

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // fetch local image files addressed with the special protocol
        WebResourceResponse response = getWebResourceResponse(url);
        if(response == null){
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    public static WebResourceResponse getWebResourceResponse(String url) {
        try {
            // fetch local image files addressed with the special protocol
            if (TextUtils.isEmpty(url) || !url.startsWith(IMG_PROTOCOL_PREFIX)) {
                return null;
            }
            // drop "wx:/" so the rest, starting with "/", is the file path; only files in the app's
            // image folder are served
            File file = new File(url.substring(4)).getCanonicalFile();
            if (!file.getPath().startsWith(FileConsts.INSTANCE.imageCacheDir().getCanonicalPath() + File.separator)) {
                return null;
            }
            FileInputStream is = new FileInputStream(file);
            String mimeType = URLConnection.guessContentTypeFromStream(is);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "image/jpeg";
            }
            return new WebResourceResponse(mimeType, "UTF-8", is);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
