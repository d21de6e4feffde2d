// Stand-in for the URS sign-in SDK's HTTP library: a name and value header.
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

public class BasicHttpHeader implements Header {

    private final String name;
    private final String value;

    public BasicHttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BasicHttpHeader)) {
            return false;
        }
        BasicHttpHeader other = (BasicHttpHeader) o;
        return String.valueOf(name).equalsIgnoreCase(String.valueOf(other.name))
                && String.valueOf(value).equals(String.valueOf(other.value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).toLowerCase().hashCode() * 31 + String.valueOf(value).hashCode();
    }
}
