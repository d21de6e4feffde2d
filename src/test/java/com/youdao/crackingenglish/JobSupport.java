package com.youdao.crackingenglish;

import com.liulishuo.okdownload.OkDownload;

import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/** Device and process facts the purchase, course, share and image tests rest on. */
public final class JobSupport {
    private JobSupport() {
    }

    /** Storage with free space, as a device has (the downloader checks it before writing). */
    public static void freeStorage() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    /** Lets the next test start the application again in this JVM (a device starts it once per process). */
    public static void forgetDownloader() throws Exception {
        Field singleton = OkDownload.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
