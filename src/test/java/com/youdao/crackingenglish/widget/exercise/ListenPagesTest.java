/*
 * Checks two listening pages, following their progress through PLAYED, the record of sounds
 * played, and through the toast that says the page has ended. The first shows each sentence's text
 * as its sound plays, then finishes on its own and leaves no page score. The second shows no text
 * at first. On each repeat it shows the text, first with the keyword masked and then in full, and
 * it ends only when the begin button is pressed.
 */
package com.youdao.crackingenglish.widget.exercise;

import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static com.youdao.crackingenglish.test.PageScreens.PLAYED;
import static com.youdao.crackingenglish.test.PageScreens.page;
import static com.youdao.crackingenglish.test.PageScreens.result;
import static com.youdao.crackingenglish.test.PageScreens.shown;
import static com.youdao.crackingenglish.test.PageScreens.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.test.PageScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ListenPagesTest extends AppTestBase {

    private static final String RAW = "android.resource://com.youdao.crackingenglish/raw/";
    /**
     * Toast text shown when a page ends; the tests wait on it instead of a fixed delay.
     */
    private static final String FINISHED = "页面已结束";

    @Before
    public void device() {
        PageScreens.device();
    }

    private static String text(View page) {
        return ((TextView) page.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void slidesPlayEachSentenceWithItsTextAndThenFinishThePage() {
        View page = page(PageScreens.open(3));
        // Each sentence's text is checked as soon as its sound joins PLAYED.
        waitFor(() -> PLAYED.size() == 1);
        assertEquals("Good morning, Tom.", text(page));
        waitFor(() -> PLAYED.size() == 2);
        assertEquals("How are you today?", text(page));
        waitFor(() -> FINISHED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(sound(RAW + "read_the_word"), sound(RAW + "repeat_the_sentence")), PLAYED);
        assertTrue(result().getPageScoreList().isEmpty());
    }

    @Test
    public void keywordSlidesShowNoTextThenMaskedKeywordsThenTheTextOnEachRepeat() {
        View page = page(PageScreens.open(4));
        waitFor(() -> shown(page, R.id.repeat_container));
        assertFalse(shown(page, R.id.text));
        // Before any repeat two sounds have played and the text view is hidden.
        assertEquals(2, PLAYED.size());

        page.findViewById(R.id.repeat_button).performClick();
        assertEquals("Good       , Tom.", text(page));
        Spanned masked = (Spanned) ((TextView) page.findViewById(R.id.text)).getText();
        // The first background-colour span is the mask, and it covers only spaces, five of them
        // here.
        BackgroundColorSpan mask = masked.getSpans(0, masked.length(), BackgroundColorSpan.class)[0];
        assertEquals("     ", masked.subSequence(masked.getSpanStart(mask), masked.getSpanEnd(mask)).toString());
        waitFor(() -> shown(page, R.id.repeat_container));

        page.findViewById(R.id.repeat_button).performClick();
        assertEquals("Good morning, Tom.", text(page));
        waitFor(() -> shown(page, R.id.repeat_container));
        // Four more sounds have played across the two repeats.
        assertEquals(6, PLAYED.size());
        // The repeats leave the page open; only the begin button press that follows ends it.
        assertFalse(FINISHED.equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.begin_button).performClick();
        assertEquals(FINISHED, ShadowToast.getTextOfLatestToast());
    }
}
