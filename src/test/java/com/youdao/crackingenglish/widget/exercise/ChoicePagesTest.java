/*
 * Drives text, picture and sound choice pages through PageScreens on a simulated device. It clicks
 * options, then checks the score recorded for the page, the right and wrong markers and the
 * next-exercise button. Each test opens the same page twice: once with a right pick at once, then
 * with one or two wrong picks, with the clock advanced between picks. Picture options are matched
 * by a sampled pixel colour. Sound options are matched by where their sound sits in PLAYED, so
 * PLAYED has to hold only the current page's sounds.
 */
package com.youdao.crackingenglish.widget.exercise;

import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static com.youdao.crackingenglish.test.PageScreens.PLAYED;
import static com.youdao.crackingenglish.test.PageScreens.assertScore;
import static com.youdao.crackingenglish.test.PageScreens.page;
import static com.youdao.crackingenglish.test.PageScreens.run;
import static com.youdao.crackingenglish.test.PageScreens.shown;
import static com.youdao.crackingenglish.test.PageScreens.textOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.test.PageScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChoicePagesTest extends AppTestBase {

    /**
     * Prefix of the app's raw resource URIs; audioOption appends a sound name and passes the
     * result through PageScreens.sound to compare it with entries in PLAYED.
     */
    private static final String RAW = "android.resource://com.youdao.crackingenglish/raw/";

    @Before
    public void device() {
        PageScreens.device();
    }

    /** The option showing this picture (the pictures are plain colours), once it has loaded. */
    private static View imageOption(View page, int picture) {
        // Samples one pixel of the decoded picture; since the picture is a single colour, that
        // pixel identifies it, and an option matches when its loaded bitmap has the same colour at
        // its centre.
        int colour = BitmapFactory.decodeResource(page.getResources(), picture).getPixel(24, 24);
        ViewGroup options = PageScreens.options(page);
        // A one-slot array lets the lambda hand out the matching view, because a lambda can
        // capture only effectively final locals.
        View[] found = new View[1];
        // The scan repeats through waitFor until the match appears; an option whose image is not
        // yet a RoundedDrawable counts as not loaded.
        waitFor(() -> {
            for (int i = 0; i < options.getChildCount(); i++) {
                Drawable shown = ((ImageView) options.getChildAt(i).findViewById(R.id.image)).getDrawable();
                Bitmap bitmap = shown instanceof RoundedDrawable ? ((RoundedDrawable) shown).getSourceBitmap() : null;
                if (bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == colour) {
                    found[0] = options.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The option that appeared while this sound played (each appears with its own sound). */
    private static View audioOption(View page, String sound) {
        ViewGroup options = (ViewGroup) PageScreens.options(page).findViewById(R.id.container);
        // Waits until the last option is visible, by which time every option's sound has been
        // added to PLAYED in reveal order.
        waitFor(() -> options.getChildAt(options.getChildCount() - 1).getVisibility() == View.VISIBLE);
        // The sound's position in PLAYED is used as the child index, e.g. the third sound played
        // maps to the third child; earlier entries in PLAYED would shift every index.
        return options.getChildAt(PLAYED.indexOf(PageScreens.sound(RAW + sound)));
    }

    private static int textColour(View item) {
        // Reads the colour now applied to the option text, which tells a wrong pick apart from the
        // revealed right one.
        return ((TextView) item.findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void textChoiceRightAtOnceEarnsAllPointsAndTwoWrongPicksNone() {
        View page = page(PageScreens.open(10));
        run(1000);
        textOption(page, "apple").performClick();
        assertScore("t10", 10, 100);
        assertTrue(shown(textOption(page, "apple"), R.id.icon));
        assertTrue(shown(page, R.id.next_exercise));
        // On this page the next button shows the finished toast instead of opening another
        // exercise.
        page.findViewById(R.id.next_exercise).performClick();
        assertEquals("页面已结束", ShadowToast.getTextOfLatestToast());

        page = page(PageScreens.open(10));
        run(1000);
        textOption(page, "chair").performClick();
        // After a first wrong pick the next button stays hidden, and 1.5 s of clock passes before
        // the second pick.
        assertFalse(shown(page, R.id.next_exercise));
        run(1500);
        textOption(page, "bus").performClick();
        assertScore("t10", 0, 0);
        // After two wrong picks, the bus pick shows the wrong colour and apple, the right answer,
        // is shown in the right colour.
        assertEquals(page.getResources().getColor(R.color.choice_text_wrong), textColour(textOption(page, "bus")));
        assertEquals(page.getResources().getColor(R.color.choice_text_right), textColour(textOption(page, "apple")));
        assertTrue(shown(page, R.id.next_exercise));
    }

    @Test
    public void imageChoiceRightAtOnceEarnsAllPointsAndRightOnTheSecondPickFourFifths() {
        View page = page(PageScreens.open(15));
        imageOption(page, R.drawable.l1_pic).performClick();
        assertScore("t15", 10, 100);
        assertTrue(shown(imageOption(page, R.drawable.l1_pic), R.id.icon));

        page = page(PageScreens.open(15));
        imageOption(page, R.drawable.l6_pic).performClick();
        assertFalse(shown(page, R.id.next_exercise));
        run(1500);
        imageOption(page, R.drawable.l1_pic).performClick();
        // Expected 8 is four fifths of the 10 earned by a right first pick.
        assertScore("t15", 8, 100);
        assertFalse(shown(imageOption(page, R.drawable.l6_pic), R.id.icon));
        assertTrue(shown(page, R.id.next_exercise));
    }

    @Test
    public void audioChoiceRightAtOnceEarnsAllPointsAndTwoWrongPicksNone() {
        View page = page(PageScreens.open(17));
        audioOption(page, "di").performClick();
        assertScore("t17", 10, 100);

        // Lets the first page's sounds finish before PLAYED is cleared, so that audioOption on the
        // reopened page indexes only that page's sounds.
        run(2000);
        PLAYED.clear();
        page = page(PageScreens.open(17));
        audioOption(page, "right").performClick();
        run(1500);
        audioOption(page, "read_the_word").performClick();
        assertScore("t17", 0, 0);
        // After two wrong picks, the right option, di, is shown by its checked checkbox.
        assertTrue(((CheckBox) audioOption(page, "di").findViewById(R.id.choice_item)).isChecked());
        assertTrue(shown(page, R.id.next_exercise));
    }
}
