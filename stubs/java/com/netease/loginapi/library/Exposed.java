// Stand-in for the URS sign-in SDK: a result that hands its data to the app.
package com.netease.loginapi.library;

public interface Exposed {
    Object getExposedData(boolean detail);
}
