/*
 * Drives fill-in, sentence-building and sorting pages through PageScreens by tapping word chips or
 * dragging rows, then submitting and checking the recorded score and what the page shows. Each
 * test answers a page right once, then reopens it and answers wrong twice. The clock is advanced
 * after the first wrong submit so the page can prepare a second try. Chips are found by their
 * checkbox text, and the built sentence is read with its whitespace collapsed. Rows are reordered
 * by synthetic touch events on their drag handle, and the paused choreographer moves only as run
 * advances the clock.
 */
package com.youdao.crackingenglish.widget.exercise;

import static com.youdao.crackingenglish.test.PageScreens.assertScore;
import static com.youdao.crackingenglish.test.PageScreens.page;
import static com.youdao.crackingenglish.test.PageScreens.run;
import static com.youdao.crackingenglish.test.PageScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.test.PageScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FillInAndSortPagesTest extends AppTestBase {

    /**
     * Right order of the sort page's rows; sortAsDialog drags rows until the list reads this way.
     */
    private static final List<String> DIALOG = Arrays.asList("Hello, I am Tom.", "Hi Tom, I am Amy.", "Nice to meet you, Amy.");

    @Before
    public void device() {
        PageScreens.device();
        // frames come as the clock moves on, so a drag held at the list's edge (which scrolls on every frame) ends
        ShadowChoreographer.setPaused(true);
    }

    /** Taps the chip with this word. */
    private static void tap(View page, String... words) {
        // Words are tapped in the given order, which the sentence pages rely on; every chip whose
        // checkbox text equals a word gets clicked.
        ViewGroup selector = page.findViewById(R.id.selector);
        for (String word : words) {
            for (int i = 0; i < selector.getChildCount(); i++) {
                View chip = selector.getChildAt(i);
                if (word.equals(((CheckBox) chip.findViewById(R.id.checkbox)).getText().toString())) {
                    chip.performClick();
                }
            }
        }
    }

    private static String sentence(View page) {
        return ((TextView) page.findViewById(R.id.text)).getText().toString().trim().replaceAll("\\s+", " ");
    }

    private static void submit(View page) {
        // Checking that the button is enabled first makes a submit on an incomplete answer fail
        // the test, rather than a click on a disabled button going unnoticed.
        assertTrue(page.findViewById(R.id.submit_button).isEnabled());
        page.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void wordsFillTheBlanksInTurnAndAFirstWrongSubmitIsClearedForASecondTry() {
        View page = page(PageScreens.open(11));
        run(1000);
        tap(page, "am");
        // With only one of the two blanks filled, submit stays disabled.
        assertFalse(page.findViewById(R.id.submit_button).isEnabled());
        tap(page, "is");
        assertEquals("I am a student and she is a teacher.", sentence(page));
        submit(page);
        assertScore("t11", 10, 100);
        assertTrue(shown(page, R.id.next_exercise));

        page = page(PageScreens.open(11));
        run(1000);
        // Swapped words fill both blanks wrongly; after 3.1 s the blanks are empty again for the
        // second try.
        tap(page, "is", "am");
        submit(page);
        assertFalse(shown(page, R.id.next_exercise));
        run(3100);
        assertEquals("I a student and she a teacher.", sentence(page));
        tap(page, "are", "be");
        submit(page);
        assertScore("t11", 0, 0);
        assertTrue(shown(page, R.id.next_exercise));
    }

    @Test
    public void chipsBuildTheSentenceInTapOrderAndUntappingDropsTheLaterOnes() {
        View page = page(PageScreens.open(12));
        run(1000);
        tap(page, "I", "English");
        tap(page, "I");
        assertEquals("", sentence(page));
        tap(page, "I", "like", "English");
        assertEquals("I like English", sentence(page));
        submit(page);
        assertScore("t12", 10, 100);

        page = page(PageScreens.open(12));
        run(1000);
        tap(page, "like", "I", "English");
        submit(page);
        run(3100);
        tap(page, "English", "like", "I");
        submit(page);
        assertScore("t12", 0, 0);
        assertTrue(shown(page, R.id.next_exercise));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // expects every row to be on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    /** Holds the row's drag handle and moves it onto the row at the other position. */
    private static void drag(RecyclerView list, int from, int to) {
        View item = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = item.findViewById(R.id.sort_button);
        // Touch point is the handle's centre in list coordinates: the row's offset plus the
        // handle's offset within the row.
        float x = item.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + handle.getTop() + handle.getHeight() / 2f;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        // Ends as far from the start as the target row lies from the dragged one, pushed 2 px
        // further in the drag's direction to cross into it; e.g. rows 100 px apart, dragged from 0
        // to 1, end 102 px below the start.
        float endY = y + (target.getTop() - item.getTop()) + (to > from ? 2 : -2);
        // All the events share this down time so they form one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 50 ms apart, spread the drag over one second of clock, so the paused
        // choreographer gets frames while the row follows.
        for (int step = 1; step <= 20; step++) {
            run(50);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (endY - y) * step / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        // Gives the list a second of clock after the release before rows are read again.
        run(1000);
    }

    private static void sortAsDialog(RecyclerView list) {
        // Fills positions from the top; dragging a row up to this position shifts only the rows
        // below it, e.g. [B, C, A] with A dragged from 2 to 0 becomes [A, B, C].
        for (int position = 0; position < DIALOG.size(); position++) {
            int at = rows(list).indexOf(DIALOG.get(position));
            if (at != position) {
                drag(list, at, position);
            }
        }
        assertEquals(DIALOG, rows(list));
    }

    @Test
    public void sentencesDraggedIntoTheDialogOrderEarnAllPointsAndAWrongOrderTwiceNone() {
        View page = page(PageScreens.open(14));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        run(500);
        sortAsDialog(list);
        submit(page);
        assertScore("t14", 10, 100);
        assertTrue(shown(page, R.id.next_exercise));
        assertTrue(shown(page, R.id.analysis_container));

        page = page(PageScreens.open(14));
        list = page.findViewById(R.id.recycler_view);
        run(500);
        sortAsDialog(list);
        // Swapping the first two rows after sorting leaves a wrong order to submit twice.
        drag(list, 0, 1);
        submit(page);
        assertFalse(shown(page, R.id.next_exercise));
        run(1100);
        submit(page);
        run(500);
        assertScore("t14", 0, 0);
        assertTrue(shown(page, R.id.next_exercise));
        // The third row, still in its dialog place after the swap, shows the icon.
        assertTrue(shown(list.findViewHolderForAdapterPosition(2).itemView, R.id.icon));
    }
}
