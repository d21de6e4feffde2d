/*
 * Tests the placement evaluation from the home screen through to the report. A learner with a
 * profile but no level opens the program, is sent to the guide, accepts the placement dialog and
 * answers the warm-up; rounds then follow, each opened from a summary page whose title is checked.
 * The level reached depends on which rounds are answered right, and the end is checked on both
 * screens: the exercise screen closes with RESULT_OK and opens the report, and home shows the new
 * level. A last test shows a plan that fails to load closing the screen with the error toasted.
 */
package com.youdao.crackingenglish.exercise;

import static com.youdao.crackingenglish.exercise.ExerciseScreens.choose;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.fill;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.opened;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.page;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.EvaluationGuideActivity;
import com.youdao.crackingenglish.activity.ExerciseActivity;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.login.TestLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EvaluationFlowTest extends AppTestBase {

    @Before
    public void device() {
        // Prepares the device facts the exercise screens need before each test.
        ExerciseScreens.device();
    }

    /**
     * A learner who has not taken the placement opens the program: the home screen sends them to
     * the guide, they start the test and do the warm-up; gives the first round's summary.
     */
    private static ExerciseActivity warmUp(String phone, MainActivity[] main) {
        TestLogin.loginPhone(phone);
        Home.profile();
        // main is a one-element array so the MainActivity can be handed back next to the returned
        // screen.
        main[0] = Home.start();
        // Home sends a learner with no placement elsewhere; waiting for that start shows the
        // redirect happened.
        Home.waitFor(() -> shadowOf(main[0]).peekNextStartedActivity() != null);
        EvaluationGuideActivity guide = opened(main[0], EvaluationGuideActivity.class);
        Home.idle();
        // The positive button of the placement dialog starts the test.
        Home.click(Home.dialog("水平测试").getButton(DialogInterface.BUTTON_POSITIVE));
        ExerciseActivity screen = opened(guide, ExerciseActivity.class);
        View start = screen.findViewById(R.id.finish_button);
        // The start button appears only after the plan has loaded.
        Home.waitFor(start::isShown);
        assertEquals("开始热身", ((TextView) start).getText().toString());
        Home.click(start);
        // The warm-up answers; the rounds only begin after this.
        choose(page(screen, "w-1"), "Hello");
        choose(page(screen, "w-2"), "red");
        return screen;
    }

    /** Taps the start button of the round summary, after checking its title. */
    private static void startRound(ExerciseActivity screen, String title) {
        View start = screen.findViewById(R.id.evaluation_start);
        // The summary page appears between rounds, so it is waited for before its title is read.
        Home.waitFor(start::isShown);
        assertEquals(title, text(screen, R.id.evaluation_title));
        Home.click(start);
    }

    /** The evaluation has ended: the report page opened and the home screen moved to this level. */
    private static void endsAt(ExerciseActivity screen, MainActivity main, int level) {
        // The screen finishes on its own once the last round is answered.
        Home.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent report = Home.started(screen);
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        // The report is a page from the app's assets shown in WebActivity.
        assertEquals("file:///android_asset/html/report.html", report.getStringExtra("_url"));
        // Home updates after the result comes back, so its unit name is waited for.
        Home.waitFor(() -> ("Level " + level + " - Unit 1").equals(Home.text(main, R.id.unit_name)));
        assertEquals("当前等级：Level " + level, Home.text(main, R.id.level_view));
    }

    @Test
    public void placementFromTheGuideEndsAtTheLevelOfTheRoundsPassed() {
        // round 1 right (passed), round 2 wrong: level 2
        MainActivity[] main = new MainActivity[1];
        ExerciseActivity screen = warmUp("13973000001", main);
        startRound(screen, "热身结束");
        choose(page(screen, "e1-1"), "Hello");
        // Waits for the page before filling it, as it may still be loading.
        page(screen, "e1-3");
        fill(page(screen, "e1-3"), "am", "is");
        startRound(screen, "第一阶段测试结束");
        choose(page(screen, "e2-1"), "At school");
        page(screen, "e2-3");
        fill(page(screen, "e2-3"), "goes");
        // Round 1 right and round 2 wrong ends at level 2.
        endsAt(screen, main[0], 2);

        // round 1 wrong: level 1
        screen = warmUp("13973000002", main);
        startRound(screen, "热身结束");
        choose(page(screen, "e1-1"), "Apple");
        // back in the middle asks first; "continue" goes on with the round
        screen.onBackPressed();
        Home.click(Home.dialog("暂停评测").getButton(DialogInterface.BUTTON_POSITIVE));
        // Its positive button continues, so the screen stays open.
        assertFalse(screen.isFinishing());
        page(screen, "e1-3");
        fill(page(screen, "e1-3"), "is", "am");
        // A wrong round 1 ends at level 1 with no round 2.
        endsAt(screen, main[0], 1);
    }

    @Test
    public void aPlanThatCannotLoadIsToastedAndClosesTheScreen() {
        TestLogin.loginPhone("13973000003");
        Home.profile();
        EvaluationGuideActivity guide = opened(Home.start(), EvaluationGuideActivity.class);
        Home.idle();
        // Offline from here, so the plan request made by the next tap fails.
        Home.offline();
        Home.click(Home.dialog("水平测试").getButton(DialogInterface.BUTTON_POSITIVE));
        ExerciseActivity screen = opened(guide, ExerciseActivity.class);
        Home.waitFor(screen::isFinishing);
        // Back online before the asserts, so a failure below does not leave the network off.
        Home.online();
        // The toast carries the connection error text.
        assertEquals("Failed to connect to /127.0.0.1:1", ShadowToast.getTextOfLatestToast());
    }
}
