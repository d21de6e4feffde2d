/*
 * Checks the speaking pages for words, sentences and a dialog answer. Each case speaks answers
 * with PageScreens.speak, waits with waitForNext for the page to move on, and then checks the
 * score recorded with assertScore. Word colours show each graded word as right or wrong, and a
 * second try follows a failing first answer at a reduced score. PLAYED is cleared before a page is
 * reopened so each pass's sounds are checked on their own.
 */
package com.youdao.crackingenglish.widget.exercise;

import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static com.youdao.crackingenglish.test.PageScreens.PLAYED;
import static com.youdao.crackingenglish.test.PageScreens.assertScore;
import static com.youdao.crackingenglish.test.PageScreens.page;
import static com.youdao.crackingenglish.test.PageScreens.shown;
import static com.youdao.crackingenglish.test.PageScreens.sound;
import static com.youdao.crackingenglish.test.PageScreens.speak;
import static com.youdao.crackingenglish.test.PageScreens.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.common.constant.AudioUri;
import com.youdao.crackingenglish.common.constant.HttpConsts;
import com.youdao.crackingenglish.common.grade.GradeRecordManager;
import com.youdao.crackingenglish.test.PageScreens;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.URL;

public class RepeatPagesTest extends AppTestBase {

    @Before
    public void device() {
        PageScreens.device();
    }

    /** The words of the text with "+" for a word coloured right and "-" for one coloured wrong. */
    private static String colours(TextView view, int rightColour) {
        // Walks the foreground-colour spans in the order getSpans returns them and marks a span
        // "+" only for the exact right colour; any other colour counts as wrong, and text outside
        // spans is dropped, e.g. right Nice and wrong meet give "+Nice -meet".
        Spanned text = (Spanned) view.getText();
        StringBuilder out = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            out.append(span.getForegroundColor() == rightColour ? "+" : "-")
                    .append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void wordSaidRightEarnsItsGradeAndSaidWrongIsRecordedOnceMore() throws Exception {
        View page = page(PageScreens.open(0));
        speak(page, "apple");
        waitForNext(page);
        assertScore("t0", 9, 90);
        // The mine-voice icon plays the last recording, which must be the newest entry in PLAYED.
        File recording = GradeRecordManager.Companion.getINSTANCE().getLastRecordFile();
        page.findViewById(R.id.mine_voice_icon).performClick();
        assertEquals(sound(recording.getPath()), PLAYED.get(PLAYED.size() - 1));
        // the analysis' example sentence plays from the pronunciation server, which answers a sound
        page.findViewById(R.id.audio_icon).performClick();
        // The sentence is appended with its spaces to the server prefix for playback; the
        // content-type request encodes them as %20.
        String sentence = HttpConsts.PROUNOUCE_SERVER + "I eat an apple every day.";
        assertEquals(sound(sentence), PLAYED.get(PLAYED.size() - 1));
        assertEquals("audio/wav", new URL(sentence.replace(" ", "%20")).openConnection().getContentType());

        PLAYED.clear();
        page = page(PageScreens.open(0));
        speak(page, "banana");
        // Saying banana twice uses up the retry; the page then scores 3 and 30, and the right
        // sound is not among the sounds played.
        speak(page, "banana");
        waitForNext(page);
        assertScore("t0", 3, 30);
        assertFalse(PLAYED.contains(sound(AudioUri.INSTANCE.getRIGHT().toString())));
    }

    @Test
    public void sentenceWordsAreColouredByTheirGrades() throws Exception {
        View page = page(PageScreens.open(2));
        int right = page.getResources().getColor(R.color.choice_text_right);
        speak(page, "Nice to meet you");
        waitForNext(page);
        assertScore("t2", 9, 90);
        assertEquals("+Nice +to +meet +you", colours(page.findViewById(R.id.summary), right));

        PLAYED.clear();
        page = page(PageScreens.open(2));
        speak(page, "Nice to see him");
        waitForNext(page);
        assertScore("t2", 6, 60);
        // Graded 60, the partly wrong sentence still plays the right sound, and only the missed
        // words meet and you are coloured wrong.
        assertTrue(PLAYED.contains(sound(AudioUri.INSTANCE.getRIGHT().toString())));
        assertEquals("+Nice +to -meet -you", colours(page.findViewById(R.id.summary), right));
    }

    @Test
    public void dialogAnswerBubbleShowsTheGradedWordsAfterTheLastTry() throws Exception {
        View page = page(PageScreens.open(5));
        // Dialog answers use their own right colour, dialog_text_right.
        int right = page.getResources().getColor(R.color.dialog_text_right);
        speak(page, "Where are you from");
        waitForNext(page);
        assertScore("t5", 9, 90);
        assertEquals("+Where +are +you +from", colours(page.findViewById(R.id.right_text_view), right));

        // A separate local is used because the lambda below needs an effectively final variable.
        View retried = page(PageScreens.open(5));
        speak(retried, "Where");
        // After a failing first try the wave view returns for another try, and the answer bubble
        // stays hidden until the last try.
        waitFor(() -> shown(retried, R.id.wave_view));
        assertFalse(shown(retried, R.id.right_text_view));
        speak(retried, "Where is he");
        waitForNext(retried);
        assertScore("t5", 5, 45);
        assertEquals("+Where -are -you -from", colours(retried.findViewById(R.id.right_text_view), right));
    }

    @Test
    public void aRetryBelowSixtyCostsAFifthOfThePoints() throws Exception {
        // Pear fails, then apple earns a grade of 90; the 9 points a first-try apple earns, less a
        // fifth, is 7.2, which is expected as 7.
        View page = page(PageScreens.open(0));
        speak(page, "pear");
        speak(page, "apple");
        waitForNext(page);
        assertScore("t0", 7, 90);
    }
}
