// Stand-in for the URS sign-in SDK's HTTP library: global parameter settings.
package com.netease.urs.android.http.utils.parameter;

import com.netease.loginapi.http.ParameterAdapter;

public class ParameterConfig {

    private static ParameterAdapter adapter;

    public static void setAdapter(ParameterAdapter adapter) {
        ParameterConfig.adapter = adapter;
    }
}
