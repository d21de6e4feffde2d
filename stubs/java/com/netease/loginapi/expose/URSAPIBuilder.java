// Stand-in for the URS sign-in SDK: sets up the calls that answer one callback.
package com.netease.loginapi.expose;

import com.netease.loginapi.NELoginAPI;

public class URSAPIBuilder {

    private final URSAPICallback callback;
    private Progress progress;

    public URSAPIBuilder(URSAPICallback callback) {
        this.callback = callback;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public Progress getProgress() {
        return progress;
    }

    /** No least time between two calls. */
    public int getMinInterval() {
        return 0;
    }

    public NELoginAPI build() {
        return new NELoginAPI(callback);
    }
}
