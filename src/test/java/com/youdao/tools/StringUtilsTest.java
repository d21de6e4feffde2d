package com.youdao.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {
    @Test
    public void literalNullCountsAsEmptyAndSeparatorIsDroppedOnce() {
        assertTrue(StringUtils.isEmpty("null"));
        assertEquals("a,b", StringUtils.sumStringWithSep(",", "a", "b"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.convertToMD5Format("abc"));
    }
}
