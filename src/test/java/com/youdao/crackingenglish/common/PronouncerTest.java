package com.youdao.crackingenglish.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.common.constant.AudioUri;
import com.youdao.crackingenglish.test.PageScreens;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class PronouncerTest extends AppTestBase {

    /** A list that holds one sound twice (the success sound before the same sound) plays both and stops. */
    @Test
    public void aListWithARepeatedSoundPlaysEachEntryOnce() {
        PageScreens.device();
        Pronouncer.INSTANCE.play(Arrays.asList(AudioUri.INSTANCE.getRIGHT(), AudioUri.INSTANCE.getRIGHT()), null, null, null);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertEquals(2, PageScreens.PLAYED.size());
    }
}
