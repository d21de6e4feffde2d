package com.youdao.crackingenglish.exercise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.crackingenglish.JobSupport;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.test.PageScreens;
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The exercise screens as the learner uses them: the screen a tap opened, the page shown, its options and buttons. */
final class ExerciseScreens {
    private ExerciseScreens() {
    }

    /** Storage for the media, sounds that "play" for 300 ms, and the microphone allowed. */
    static void device() {
        JobSupport.freeStorage();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Waits until `from` starts an activity and starts the last one it started (it must be of this class). */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Home.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = Home.started(from);
        assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Waits until the screen shows the page with this id and gives it. */
    static View page(Activity screen, String pageId) {
        ViewGroup content = screen.findViewById(R.id.content);
        Home.waitFor(() -> content.getChildCount() > 0
                && pageId.equals(((IExercisePageView) content.getChildAt(0)).getData().getPageId()));
        return content.getChildAt(0);
    }

    /** Taps the text option with this text. */
    static void choose(View page, String text) {
        tap(PageScreens.textOption(page, text));
    }

    /** Taps the picture that the page marks right, or one it marks wrong. */
    static void choosePicture(View page, boolean right) {
        ViewGroup options = PageScreens.options(page);
        int mark = right ? R.drawable.ic_exercise_right : R.drawable.ic_exercise_wrong;
        for (int i = 0; i < options.getChildCount(); i++) {
            View item = options.getChildAt(i);
            if (shadowOf(((ImageView) item.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId() == mark) {
                tap(item);
                return;
            }
        }
        throw new AssertionError("no picture");
    }

    /** Taps the word chips in this order, then "submit" (fill-in pages). */
    static void fill(View page, String... words) {
        ViewGroup chips = page.findViewById(R.id.selector);
        for (String w : words) {
            View chip = null;
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (w.equals(((TextView) chips.getChildAt(i).findViewById(R.id.checkbox)).getText().toString())) {
                    chip = chips.getChildAt(i);
                }
            }
            if (chip == null) {
                throw new AssertionError("no chip " + w);
            }
            Home.click(chip);
        }
        tap(page.findViewById(R.id.submit_button));
    }

    /** Taps "next" under an answered page. */
    static void next(View page) {
        View next = page.findViewById(R.id.next_exercise);
        Home.waitFor(next::isShown);
        Home.click(next);
    }

    /** Taps a view and lets what it starts (sounds, animations) run out. */
    static void tap(View v) {
        Home.click(v);
        Home.settle();
    }

    /** The latest dialog, once shown. */
    static Dialog dialog() {
        Home.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
