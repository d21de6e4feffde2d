/*
 * Drives the profile guide that a newly logged-in learner's home screen opens, using Robolectric
 * activities. guideFor logs a phone number in, waits for MainActivity to start the guide, and
 * builds the guide from that intent. tap spaces out clicks. submitted checks the finished guide's
 * result code and the shared User and LevelUnitManager state. The first test fills in the purpose
 * page for one learner and skips it for another. The second starts the guide with its gender step
 * turned off and steps the pager back until the guide closes.
 */
package com.youdao.crackingenglish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ChoiceInfoGuideActivity;
import com.youdao.crackingenglish.activity.EvaluationGuideActivity;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.user.Gender;
import com.youdao.crackingenglish.model.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileGuideTest extends AppTestBase {

    /** A newly registered learner's home screen opens the profile guide. */
    private static ChoiceInfoGuideActivity guideFor(String phone) {
        TestLogin.loginPhone(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the guide asynchronously, so the looper runs until an intent is
        // queued; peek leaves that intent in place for the next line to take.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoiceInfoGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Building from the captured intent gives the guide the extras MainActivity put on it.
        return Robolectric.buildActivity(ChoiceInfoGuideActivity.class, guide).setup().get();
    }

    /** Taps as a user does (the guide ignores taps closer than 300 ms). */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // A 350 ms sleep clears the guide's 300 ms window, so back-to-back tap calls each count as
        // a separate tap.
        Thread.sleep(350);
        activity.findViewById(id).performClick();
    }

    private static void submitted(ChoiceInfoGuideActivity guide, Gender gender) {
        idleUntil(guide::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals(gender, User.getInstance().getGender());
        // Once the profile is sent, the learner is expected to no longer count as newly
        // registered.
        assertFalse(LevelUnitManager.INSTANCE.isNewRegister());
        // After submitting, the guide itself starts the placement guide before it finishes.
        assertEquals(EvaluationGuideActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** One learner answers every page, another skips the purposes; both profiles go to the server, then the placement may start. */
    @Test
    public void newLearnersFillInOrSkipTheProfile() throws Exception {
        ChoiceInfoGuideActivity guide = guideFor("13982000001");
        tap(guide, R.id.gender_boy);
        tap(guide, R.id.college_student);
        ViewGroup purposes = guide.findViewById(R.id.purpose_selector);
        // The purpose list is built from the college-student string array, one child view per
        // entry.
        assertEquals(guide.getResources().getStringArray(R.array.collage_student_purpose).length, purposes.getChildCount());
        // With no purpose picked, finish is disabled; picking two purposes below is what lets it
        // submit.
        assertFalse(guide.findViewById(R.id.finish_button).isEnabled());
        purposes.getChildAt(0).performClick();
        purposes.getChildAt(1).performClick();
        guide.findViewById(R.id.finish_button).performClick();
        submitted(guide, Gender.MALE);

        guide = guideFor("13982000002");
        tap(guide, R.id.gender_girl);
        tap(guide, R.id.office_worker);
        guide.findViewById(R.id.skip).performClick();
        submitted(guide, Gender.FEMALE);
    }

    /** Without the gender step the guide opens on the job page, and back from it closes the guide. */
    @Test
    public void guideWithoutGenderOpensOnTheJobPage() throws Exception {
        TestLogin.loginPhone("13982000003");
        // Clears the launches queued during login so that the next read returns the guide request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The flags in this call start the guide without its gender page, so the pager is expected
        // on item 1 rather than 0.
        ChoiceInfoGuideActivity.Companion.startActivityForResult(RuntimeEnvironment.getApplication(), -1, false, true, false);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChoiceInfoGuideActivity guide = Robolectric.buildActivity(ChoiceInfoGuideActivity.class, request).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        tap(guide, R.id.office_worker);
        assertEquals(2, pager.getCurrentItem());
        // The first back moves the pager from 2 to 1; a second back on the first page shown
        // finishes the guide instead of going to page 0.
        guide.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }
}
