/*
 * Drives exercises end to end from the home screen against the local servers. A level 1 learner
 * opens the first exercise row, answers its three pages, and the score, stars and title of the
 * result screen are checked along with the stars and lock state of the home rows. Shared helpers
 * open the first exercise and play exercise 1001 either right at once or with wrong picks first,
 * so one flow gives both a top and a low score. Other tests cover saving and resuming in the
 * middle, retrying from the start, and the record and storage permissions of a speaking page.
 */
package com.youdao.crackingenglish.exercise;

import static com.youdao.crackingenglish.exercise.ExerciseScreens.choose;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.choosePicture;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.dialog;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.next;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.opened;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.page;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.tap;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ExerciseActivity;
import com.youdao.crackingenglish.activity.ResultActivity;
import com.youdao.crackingenglish.common.grade.GradeRecordManager;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.network.api.ContentApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;
import com.youdao.crackingenglish.repo.MediaManager;
import com.youdao.crackingenglish.test.PageScreens;
import com.youdao.crackingenglish.widget.exercise.common.ExerciseProgressBar;
import com.youdao.crackingenglish.widget.exercise.util.ResultManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

public class ExerciseFlowTest extends AppTestBase {

    @Before
    public void device() {
        // Prepares the device facts the exercise screens need before each test.
        ExerciseScreens.device();
    }

    /** A level 1 learner opens the first exercise of the home screen and taps "start". */
    private static ExerciseActivity openFirstExercise(MainActivity main) {
        Home.started(main);
        // First row of the first card: exercise 1001 for a level 1 learner.
        Home.click(Home.row(Home.card(main, 0), 0));
        ExerciseActivity screen = opened(main, ExerciseActivity.class);
        assertEquals("Words: greetings", text(screen, R.id.exercise_title));
        // The intro page shows first; start opens the first question page.
        Home.click(screen.findViewById(R.id.start_button));
        return screen;
    }

    /** Exercise 1001: two text choices and a picture choice, right at once or with wrong picks first. */
    private static ResultActivity doExercise(MainActivity main, boolean right) {
        ExerciseActivity screen = openFirstExercise(main);
        View p1 = page(screen, "1001-1");
        // Exercise 1001 has three pages.
        assertEquals("3", text(screen, R.id.progress_total));
        if (!right) {
            // Wrong path: page 1 gets two wrong picks, so it scores nothing.
            choose(p1, "thanks");
        }
        choose(p1, right ? "hello" : "sorry");
        next(p1);
        View p2 = page(screen, "1001-2");
        if (!right) {
            // Page 2 gets one wrong pick before the right one.
            choose(p2, "Apple");
        }
        choose(p2, "Hello");
        next(p2);
        View p3 = page(screen, "1001-3");
        // Page 3 is always answered right, so both paths end on the same page.
        choosePicture(p3, true);
        next(p3);
        return opened(screen, ResultActivity.class);
    }

    private static int stars(ResultActivity result) {
        ProgressBar star = result.findViewById(R.id.star);
        // Scales the bar to 4 stars with integer division, e.g. progress 50 of max 200 gives 1.
        return star.getProgress() * 4 / star.getMax();
    }

    private static int homeStars(MainActivity main) {
        // The home row shows stars out of 4 directly as the rating bar's progress.
        return ((RatingBar) Home.row(Home.card(main, 0), 0).findViewById(R.id.ratingBar)).getProgress();
    }

    @Test
    public void exerciseFromHomeIsScoredFromItsPagesAndTheHomeScreenFollows() {
        Home.learner("13971000001", 1);
        MainActivity main = Home.open();
        ResultActivity result = doExercise(main, true);
        // the pages showed the downloaded files
        String local = MediaManager.Companion.getInstance().map("http://api.example/oral/media/red.png");
        // The pages used the downloaded copy of their media: the media manager maps the url to a
        // local file that exists.
        assertTrue(local != null && new File(local).isFile());
        // All pages right gives 100 and the full 4 stars.
        assertEquals("100", text(result, R.id.score_view));
        assertEquals(4, stars(result));
        assertEquals("恭喜你", text(result, R.id.title_view));
        tap(result.findViewById(R.id.share_button));
        // The share button opens a dialog with the share grid.
        assertNotNull(dialog().findViewById(R.id.grid_content));
        // Home picks up the new stars once the score reaches it.
        Home.waitFor(() -> homeStars(main) == 4);
        Home.started(main);
        Home.click(Home.row(Home.card(main, 0), 1));
        // With 4 stars on the first exercise, the second row opens.
        assertEquals(ExerciseActivity.class.getName(), Home.startedClass(main));

        // wrong picks first: page 1 earns 0, page 2 (right on the second pick) 8 of 10, page 3 10: 18 of 30
        Home.learner("13971000002", 1);
        MainActivity main2 = Home.open();
        result = doExercise(main2, false);
        assertEquals("60", text(result, R.id.score_view));
        // A score of 60 earns 1 star.
        assertEquals(1, stars(result));
        assertEquals("再接再厉", text(result, R.id.title_view));
        Home.waitFor(() -> homeStars(main2) == 1);
        Home.started(main2);
        Home.click(Home.row(Home.card(main2, 0), 1));
        // Fewer than 3 stars keep the next exercise locked: a toast, and no activity started.
        assertEquals("做到3颗星后，才能做下一个练习", ShadowToast.getTextOfLatestToast());
        assertNull(Home.started(main2));
    }

    @Test
    public void savedExerciseResumesAtItsFirstUnfinishedPageAndRetryStartsOver() throws Exception {
        Home.learner("13971000003", 1);
        MainActivity main = Home.open();
        ExerciseActivity screen = openFirstExercise(main);
        View p1 = page(screen, "1001-1");
        // Page 1 is answered, so the saved progress stops at page 2.
        choose(p1, "hello");
        next(p1);
        page(screen, "1001-2");
        // back in the middle of an exercise offers the menu instead of leaving
        screen.onBackPressed();
        Dialog menu = dialog();
        assertTrue(!screen.isFinishing() && menu != null);
        // Save and exit stores the progress and closes the screen with a toast.
        tap(menu.findViewById(R.id.save_and_exit_button));
        Home.waitFor(screen::isFinishing);
        assertEquals("进度已保存", ShadowToast.getTextOfLatestToast());

        // the process ends: what it kept in memory is gone, the stored result stays
        Field cache = ResultManager.class.getDeclaredField("store");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(ResultManager.INSTANCE)).clear();

        screen = openFirstExercise(main);
        page(screen, "1001-2");
        // Resumes at page 2, the first unfinished page.
        assertEquals("2", text(screen, R.id.progress_position));
        ExerciseProgressBar bar = screen.findViewById(R.id.exercise_progress_bar);
        // One page already counts as done on the bar.
        assertEquals(1, bar.currentProgress());

        tap(screen.findViewById(R.id.pause_button));
        tap(dialog().findViewById(R.id.retry_button));
        // Retry asks to confirm; the positive button discards the progress.
        Home.click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        page(screen, "1001-1");
        assertEquals("1", text(screen, R.id.progress_position));
        // After retrying, the exercise is back at page 1 with nothing done.
        assertEquals(0, bar.currentProgress());
    }

    /** A microphone that records nothing: the exercise screen asks for the record permission once it opens. */
    @Test
    public void withoutRecordingTheExerciseScreenAsksForThePermission() {
        // Every read returns 0 bytes, so the microphone seems to record nothing.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return 0;
            }
        });
        try {
            Home.learner("13971000004", 1);
            MainActivity main = Home.open();
            openFirstExercise(main);
            // A recording that yields nothing raises the dialog about failing to get the record
            // permission.
            Home.waitFor(() -> Home.dialog("录音权限获取失败") != null);
        } finally {
            // Cleared in finally, so later tests get the default source even if this one fails.
            ShadowAudioRecord.clearSource();
        }
    }

    /** A learner who has not allowed recording yet is asked for the microphone and storage in one request, then records. */
    @Test
    public void speakingPageAsksForTheMicrophoneAndStorageInOneRequest() throws Exception {
        String[] needed = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both are denied so the screen has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(needed);
        // as in a new process, where nothing has been allowed yet
        Field allowed = GradeRecordManager.class.getDeclaredField("hasPermission");
        allowed.setAccessible(true);
        // The manager remembers a granted permission in this field; it is set false so the request
        // is made again.
        allowed.set(GradeRecordManager.Companion.getINSTANCE(), false);
        Home.learner("13971000005", 1);
        // Records the two exercises of the first card as done through the signed API, blocking on
        // each call, so the second card opens.
        ContentApiService api = ApiServiceProviders.INSTANCE.ofSign().get(ContentApiService.class);
        for (String done : new String[]{"1001", "1002"}) {
            api.updateExerciseScore(done, 100, 60, 0, "[]", System.currentTimeMillis()).blockingFirst();
        }
        MainActivity main = Home.open();
        Home.started(main);
        // First row of the second card, which starts with the speaking page.
        Home.click(Home.row(Home.card(main, 1), 0));
        ExerciseActivity screen = opened(main, ExerciseActivity.class);
        Home.click(screen.findViewById(R.id.start_button));
        View speaking = page(screen, "1003-1");
        Home.waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Both permissions come in one request.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(needed)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
        // The zero-filled results array equals PERMISSION_GRANTED for each entry, as 0 is that
        // value.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        PageScreens.speak(speaking, "Nice to meet you");
        // A recorded answer moves the page on.
        PageScreens.waitForNext(speaking);
    }
}
