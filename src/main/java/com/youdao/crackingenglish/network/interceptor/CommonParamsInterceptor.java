/*
 * Adds shared query parameters to every request whose host contains "vendor" and passes all other
 * requests through unchanged. intercept checks the host, appendParams picks where in the URL
 * string the parameters go, and addCommonParams writes the separator followed by the string from
 * Env.agent().getCommonInfoWithoutAnd().
 */
package com.youdao.crackingenglish.network.interceptor;

import com.youdao.commoninfo.Env;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给链接加公共参数拦截器
 */

public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        HttpUrl url = originalRequest.url();

        // 只给本站域名的链接加公共参数
        if (url.host().contains("vendor")) {

            String urlStr = url.toString();
            StringBuilder sb = appendParams(urlStr);

            // The new builder keeps the original method, headers and body and swaps only the URL.
            Request.Builder builder = originalRequest.newBuilder().url(sb.toString());

            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }

        return chain.proceed(originalRequest);
    }

    /**
     * Builds the rewritten URL from four cases. With '#' and '?', the parameters go right after
     * the first '?' and the old query follows after '&', so "a?x=1#f" becomes "a?P&x=1#f". With
     * '#' only, "a#f" becomes "a?P#f". Without '#', "?P" or "&P" is appended depending on whether
     * a '?' exists.
     */
    private StringBuilder appendParams(String urlStr) {
        StringBuilder sb = new StringBuilder(urlStr);
        String endStr, startStr;
        int index;

        if (urlStr.contains("#")) { // 有 fragment 的链接
            if (urlStr.contains("?")) {
                index = urlStr.indexOf("?");
                startStr = urlStr.substring(0, index);
                endStr = urlStr.substring(index + 1);
                sb = new StringBuilder(startStr);

                addCommonParams(sb, "?");
                sb.append("&");
                sb.append(endStr);
            } else {
                index = urlStr.indexOf("#");
                startStr = urlStr.substring(0, index);
                endStr = urlStr.substring(index + 1);
                sb = new StringBuilder(startStr);

                addCommonParams(sb, "?");
                sb.append("#");
                sb.append(endStr);
            }
        } else { // 没有 fragment 的链接
            if (urlStr.contains("?")) {
                addCommonParams(sb, "&");
            } else {
                addCommonParams(sb, "?");
            }
        }

        return sb;
    }

    /**
     * The caller chooses the separator, so this method never checks the URL itself.
     */
    private void addCommonParams(StringBuilder sb, String startWith) {
        sb.append(startWith);
        sb.append(Env.agent().getCommonInfoWithoutAnd());
    }

}
