// Stand-in for the maker's DNS cache library: host lookups through InetAddress, kept for a while.
package com.youdao.dnscache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class DNSCache {

    private static final long TTL_MS = 10 * 60 * 1000L;

    private static final DNSCache INSTANCE = new DNSCache();

    private final Map<String, DomainInfo[]> entries = new HashMap<>();
    private final Map<String, Long> resolvedAt = new HashMap<>();

    public static DNSCache getInstance() {
        return INSTANCE;
    }

    /**
     * A fresh cached answer, else a new lookup; when the lookup fails the last answer is kept.
     * Null when the host has never been resolved.
     */
    public synchronized DomainInfo[] getDomainServerIp(String host) {
        Long at = resolvedAt.get(host);
        if (at != null && System.currentTimeMillis() - at < TTL_MS) {
            return entries.get(host);
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            DomainInfo[] infos = new DomainInfo[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                infos[i] = new DomainInfo(addresses[i].getHostAddress());
            }
            if (infos.length > 0) {
                entries.put(host, infos);
                resolvedAt.put(host, System.currentTimeMillis());
            }
        } catch (UnknownHostException e) {
            // keep the last answer
        }
        return entries.get(host);
    }
}
