/*
 * Drives the translation exercise pages end to end. Each test opens page 16 or 13, speaks one or
 * more answers into it and waits until the page moves on. It then checks the score recorded under
 * "t16" or "t13" and the texts the page shows. The cases cover a right first answer, two wrong or
 * silent answers, and the deductions for revealing the keywords and for retrying.
 */
package com.youdao.crackingenglish.widget.exercise;

import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static com.youdao.crackingenglish.test.PageScreens.assertScore;
import static com.youdao.crackingenglish.test.PageScreens.page;
import static com.youdao.crackingenglish.test.PageScreens.shown;
import static com.youdao.crackingenglish.test.PageScreens.speak;
import static com.youdao.crackingenglish.test.PageScreens.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.test.PageScreens;

import org.junit.Before;
import org.junit.Test;

/** Translations are recognized by the recognizer stand-in and scored by the local NLP server. */
public class TranslatePagesTest extends AppTestBase {

    @Before
    public void device() {
        PageScreens.device();
    }

    /**
     * The id must name a TextView on the page; otherwise the cast or the null view fails the test.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void sentenceTranslatedRightEarnsAllPointsAndWrongTwiceNone() throws Exception {
        View page = page(PageScreens.open(16));
        speak(page, "It is sunny today");
        waitForNext(page);
        assertScore("t16", 10, 100);
        assertEquals("It is sunny today", text(page, R.id.summary));
        assertEquals("It is sunny today.", text(page, R.id.reference_summary));

        // A fresh page is opened so this attempt carries no earlier answer. Two wrong answers end
        // it at 0 points, yet the summary still shows what was said rather than the reference.
        page = page(PageScreens.open(16));
        speak(page, "I like apples");
        speak(page, "I like apples");
        waitForNext(page);
        assertScore("t16", 0, 0);
        assertEquals("I like apples", text(page, R.id.summary));
    }

    @Test
    public void revealingTheKeywordsCostsAFifthOfThePointsAndARetryAFifthMore() throws Exception {
        View page = page(PageScreens.open(16));
        page.findViewById(R.id.keyword_button).performClick();
        assertEquals("sunny today", text(page, R.id.keyword_summary));
        // Worked deduction: from 10 points, a fifth (2) goes for the keywords and another fifth
        // (2) for the wrong first answer, so the right retry earns 6.
        speak(page, "I like apples");
        speak(page, "It is sunny today");
        waitForNext(page);
        assertScore("t16", 6, 100);

        View dialog = page(PageScreens.open(13));
        System.setProperty("speech.said", "I would like a cup of tea");
        waitFor(() -> shown(dialog, R.id.keyword_button));
        dialog.findViewById(R.id.keyword_button).performClick();
        // On page 13 the keywords replace the button's own text instead of filling a separate
        // summary view. With no retry, the score is 10 - 2 = 8.
        assertEquals("would like cup tea", text(dialog, R.id.keyword_button));
        speak(dialog, "I would like a cup of tea");
        waitForNext(dialog);
        assertScore("t13", 8, 100);
    }

    @Test
    public void dialogAnswerIsShownBesideTheReferenceAndSilenceTwiceScoresNone() throws Exception {
        View page = page(PageScreens.open(13));
        speak(page, "I would like a cup of tea");
        waitForNext(page);
        assertScore("t13", 10, 100);
        assertEquals("I would like a cup of tea", text(page, R.id.right_text_view));

        View silent = page(PageScreens.open(13));
        // The first empty answer only sends the page back to listening: the wave view returns and
        // no next button shows. The second ends it with 0 points and the no-result string in the
        // answer view.
        speak(silent, "");
        waitFor(() -> shown(silent, R.id.wave_view));
        assertFalse(shown(silent, R.id.next_exercise));
        speak(silent, "");
        waitForNext(silent);
        assertScore("t13", 0, 0);
        assertEquals(silent.getResources().getString(R.string.recognize_result_none), text(silent, R.id.right_text_view));
    }
}
