// Stand-in for the maker's DNS cache library: one cached address of a host.
package com.youdao.dnscache;

public class DomainInfo {
    /** The address as text, e.g. "10.0.0.1". */
    public final String url;

    public DomainInfo(String url) {
        this.url = url;
    }
}
