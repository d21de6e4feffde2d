/*
 * Checks that opening MainActivity with nobody signed in sends the learner to the login screen.
 */
package com.youdao.crackingenglish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.youdao.crackingenglish.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
    @Test
    public void learnerWhoIsNotLoggedInIsSentToLogin() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The redirect can come after work on other threads posts back, so the looper is run until
        // an activity has been started; peek leaves it queued for the next line to take.
        idleUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
