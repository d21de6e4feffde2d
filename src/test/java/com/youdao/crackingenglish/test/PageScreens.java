package com.youdao.crackingenglish.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.db.entity.ExerciseResult;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.widget.exercise.util.ResultManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The developer test screens as the learner uses them: the list, a tapped row, and the page view
 * it hosts; the clock runs on (audio, animations, timers) while work on other threads comes back.
 */
public final class PageScreens {
    private PageScreens() {
    }

    /** What the page played, in order. */
    public static final List<DataSource> PLAYED = Collections.synchronizedList(new ArrayList<>());

    /** The sound of this address, as PLAYED holds it. */
    public static DataSource sound(String uri) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }

    /** Every sound "plays" for 300 ms; the learner has allowed the microphone. */
    public static void device() {
        PLAYED.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            PLAYED.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    public static ExercisePageTestListActivity openList() {
        ExercisePageTestListActivity list = Robolectric.buildActivity(ExercisePageTestListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Home.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Scrolls the list to the row and taps it; gives the screen that opens. */
    public static ActivityController<ExercisePageTestActivity> tapRow(ExercisePageTestListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.scrollToPosition(position);
        Home.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ExercisePageTestActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ExercisePageTestActivity.class, next).setup();
    }

    /** Opens the page of the test list whose name starts with the type id, e.g. "10 ". */
    public static ExercisePageTestActivity open(int typeId) {
        ExercisePageTestListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            final int position = i;
            rows.scrollToPosition(position);
            Home.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
            String name = ((TextView) rows.findViewHolderForAdapterPosition(position).itemView).getText().toString();
            if (name.startsWith(typeId + " ")) {
                return tapRow(list, position).get();
            }
        }
        throw new AssertionError("no test page of type " + typeId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T page(ExercisePageTestActivity screen) {
        return (T) ((ViewGroup) screen.findViewById(R.id.content)).getChildAt(0);
    }

    public static ExerciseResult result() {
        return ResultManager.INSTANCE.exercise("test_only");
    }

    /** The option views of a choice page. */
    public static ViewGroup options(View page) {
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.choice_container)).getChildAt(0);
    }

    /** The text option with this text. */
    public static View textOption(View page, String text) {
        ViewGroup options = options(page);
        for (int i = 0; i < options.getChildCount(); i++) {
            View item = options.getChildAt(i);
            if (text.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** Points the page earned (of its 10) and its hundred-mark score. */
    public static void assertScore(String pageId, int points, int hundredMark) {
        assertEquals("points of " + pageId, Integer.valueOf(points), result().getPageScoreList().get(pageId));
        assertEquals("hundred-mark score of " + pageId, Integer.valueOf(hundredMark), result().getHundredMarkScoreList().get(pageId));
    }

    /** Lets the clock run on for this long. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }


    /**
     * The learner waits for the recorder, says this and taps the bar to finish (taps closer than
     * 300 ms apart count as one).
     */
    public static void speak(View page, String said) throws InterruptedException {
        System.setProperty("speech.said", said);
        Home.waitFor(() -> shown(page, R.id.wave_view));
        run(2000);
        Thread.sleep(310);
        page.findViewById(R.id.recorder_bottom_bar).performClick();
    }

    /** Waits until the page shows its final score and the Next button. */
    public static void waitForNext(View page) {
        Home.waitFor(() -> shown(page, R.id.next_exercise));
    }

    public static boolean shown(View parent, int id) {
        View v = parent.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE && v.isShown();
    }
}
