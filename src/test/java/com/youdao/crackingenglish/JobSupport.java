package com.youdao.crackingenglish;

import org.robolectric.shadows.ShadowStatFs;

/** Device and process facts the purchase, course, share and image tests rest on. */
public final class JobSupport {
    private JobSupport() {
    }

    /** Storage with free space, as a device has (the downloader checks it before writing). */
    public static void freeStorage() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }
}
