/*
 * Catches UnknownHostException on an OkHttp 3 call and, if the device reports a network
 * connection, retries once with the host in the URL replaced by an IP. The IP comes from DNSCache
 * or, failing that, from the static mHostIps table. The retry copies method, body, headers and tag
 * and sets Host to the original domain. Stats records the DNS failure and whether the retry
 * succeeded, failed again on DNS, or failed otherwise. The retry's exception is always rethrown.
 */
package com.youdao.crackingenglish.network.interceptor;

import android.text.TextUtils;

import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.common.Stats;
import com.youdao.dnscache.DNSCache;
import com.youdao.dnscache.DomainInfo;
import com.youdao.tools.NetWorkUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DNSFailInterceptor2 implements Interceptor {

    private static final String DICT_DOMAIN = "dict.vendor.example",
            XUE_DOMAIN = "xue.vendor.example",
            FANYI_DOMAIN = "fanyi.vendor.example",
            YOUDAO_DOMAIN = "www.vendor.example";
    /**
     * Public, mutable map of fallback IPs per host, populated by the static block.
     */
    public static Map<String, String> mHostIps = new HashMap<>();

    static {
        mHostIps.put(DICT_DOMAIN, "203.0.113.10");
        mHostIps.put(XUE_DOMAIN, "203.0.113.10");
        mHostIps.put(FANYI_DOMAIN, "203.0.113.10");
        mHostIps.put(YOUDAO_DOMAIN, "203.0.113.27");
    }

    /**
     * Lists the four hosts that have entries in mHostIps.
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
            // With no network reported, the original exception propagates without a stats event.
            if (!NetWorkUtils.isNetworkAvailable(Env.context())) {
                throw e;
            }

            Stats.doOtherStatistics("dns_fail", request.url().toString());

            try {
                // If getIpHostRequest could not build an IP request, this proceeds with the
                // original request again.
                Response response = chain.proceed(getIpHostRequest(request));
                Stats.doOtherStatistics("dns_revival", request.url().toString(), "success", "");
                return response;
            } catch (Exception exception) {
                if (exception instanceof UnknownHostException) {
                    Stats.doOtherStatistics("dns_revival", request.url().toString(), "still_dns_fail", exception.getMessage());
                } else {
                    Stats.doOtherStatistics("dns_revival", request.url().toString(), "exception", exception.getMessage());
                }
                throw exception;
            }
        }
    }

    /**
     * Falls back to the original request on an empty host, on no IP, or on any Throwable.
     * String.replace swaps every occurrence of the host in the URL, not only the authority part.
     */
    private Request getIpHostRequest(Request request) {
        try {
            String host = request.url().host();
            if (TextUtils.isEmpty(host)) {
                return request;
            }
            String ip = getIpFromDNSCache(host);
            if (TextUtils.isEmpty(ip)) {
                return request;
            }
            String urlString = request.url().toString();
            String ipUrlString = urlString.replace(host, ip);

            // Removing Host before adding it leaves a single Host header that carries the domain
            // name for the IP-addressed request.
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
     * Starts from the table entry and lets a non-null cache result replace it with the first
     * DomainInfo's url. If both are missing, null is returned and the caller keeps the original
     * request.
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
