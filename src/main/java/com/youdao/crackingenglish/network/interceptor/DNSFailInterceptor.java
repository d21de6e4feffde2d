/*
 * Retries a request once against an IP address when the first attempt fails with
 * UnknownHostException and the device reports a network connection. The IP comes from DNSCache
 * when it returns entries, otherwise from the static mHostIps table. The retried request keeps the
 * method, body, headers and tag, and its Host header is set to the original host name. The DNS
 * failure and the retry's outcome ("success", "still_dns_fail" or "exception") are each reported
 * through Stats. Any exception from the retry is rethrown after reporting.
 */
package com.youdao.crackingenglish.network.interceptor;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.common.Stats;
import com.youdao.dnscache.DNSCache;
import com.youdao.dnscache.DomainInfo;
import com.youdao.tools.NetWorkUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class DNSFailInterceptor implements Interceptor {

    private static final String DICT_DOMAIN = "dict.vendor.example",
            XUE_DOMAIN = "xue.vendor.example",
            FANYI_DOMAIN = "fanyi.vendor.example",
            YOUDAO_DOMAIN = "www.vendor.example";
    /**
     * Fallback IPs keyed by host name, filled once in the static block. The map is public and
     * mutable, so any code can change which address a host falls back to.
     */
    public static Map<String, String> mHostIps = new HashMap<>();

    static {
        mHostIps.put(DICT_DOMAIN, "203.0.113.10");
        mHostIps.put(XUE_DOMAIN, "203.0.113.10");
        mHostIps.put(FANYI_DOMAIN, "203.0.113.10");
        mHostIps.put(YOUDAO_DOMAIN, "203.0.113.27");
    }

    /**
     * The same four host names used as keys in mHostIps.
     */
    public static final String[] DNS_DOMAINS = new String[] {
            DICT_DOMAIN,
            XUE_DOMAIN,
            FANYI_DOMAIN,
            YOUDAO_DOMAIN
    };

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (UnknownHostException e) {
            // Without network the DNS failure is rethrown as is, with no stats and no retry.
            if (!NetWorkUtils.isNetworkAvailable(Env.context())) {
                throw e;
            }

            Stats.doOtherStatistics("dns_fail",request.urlString());

            try {
                // A second proceed on the same chain. If no IP was found, this repeats the
                // original request unchanged.
                Response response = chain.proceed(getIpHostRequest(request));
                Stats.doOtherStatistics("dns_revival", request.urlString(), "success", "");
                return response;
            } catch (Exception exception) {
                if (exception instanceof UnknownHostException) {
                    Stats.doOtherStatistics("dns_revival", request.urlString(), "still_dns_fail", exception.getMessage());
                } else {
                    Stats.doOtherStatistics("dns_revival", request.urlString(), "exception", exception.getMessage());
                }
                throw exception;
            }
        }
    }

    private Request getIpHostRequest(Request request) {
        try {
            String host = request.url().getHost();
            if (TextUtils.isEmpty(host)) {
                return request;
            }
            String ip = getIpFromDNSCache(host);
            if (TextUtils.isEmpty(ip)) {
                return request;
            }
            String urlString = request.urlString();
            String ipUrlString = urlString.replace(host, ip);

            // Host is removed before it is added so the copied headers end up with exactly one
            // Host, naming the original domain rather than the IP.
            return new Request.Builder()
                    .url(ipUrlString)
                    .method(request.method(), request.body())
                    .headers(request.headers())
                    .tag(request.tag())
                    .removeHeader("Host")
                    .addHeader("Host", host)
                    .build();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return request;
    }
    
    /**
     * The table value is only a default. Any non-null DNSCache answer overrides it with its first
     * entry's url. An empty array throws here, and getIpHostRequest catches that and keeps the
     * original request.
     */
    private String getIpFromDNSCache(String host) {
        // 默认取 map 存的ip
        String ip = mHostIps.get(host);
        //先查询本地缓存是否包含dns信息
        DomainInfo[] domainInfo = DNSCache.getInstance().getDomainServerIp(host);
        if (domainInfo != null) {
            ip = domainInfo[0].url;
        }
        return ip;
    }
}
