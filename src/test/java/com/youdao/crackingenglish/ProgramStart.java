/*
 * Starts the real application and MainActivity against the local servers, logs a learner in by SMS
 * code and prints what the home screen shows. A returning learner's home pager loads directly; a
 * new learner is sent elsewhere first, so the run fills in the profile and placement through the
 * app's services and posts the placement result before waiting for home to load. The printout
 * walks the summary views, then every lesson card and each exercise row with its stars and scores,
 * reading the cards' private data fields by reflection.
 */
package com.youdao.crackingenglish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.login.TestLogin;
import com.youdao.crackingenglish.model.event.EvaluationFinishEvent;
import com.youdao.crackingenglish.model.lesson.UserExercise;
import com.youdao.crackingenglish.model.lesson.UserLessonExercises;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.crackingenglish.widget.ExerciseItemView;
import com.youdao.crackingenglish.widget.LessonExercisePageView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The README's start (build/start.sh; not one of the tests): the real application and MainActivity
 * against stubs/server; a learner (phone in PHONE, placement level in LEVEL) logs in by SMS code,
 * and what the home screen holds is printed.
 */
public class ProgramStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        say("local servers of stubs/server are up");
        // Unset or empty PHONE and LEVEL fall back to the defaults, so a bare run works.
        String phone = env("PHONE", "13800138000");
        // A LEVEL that is not an integer makes parseInt throw and the run stops here.
        int level = Integer.parseInt(env("LEVEL", "1"));
        say("logging in " + phone + " with the SMS code ...");
        TestLogin.loginPhone(phone);
        say("logged in as " + User.getInstance().getUserId());

        MainActivity main = Home.start();
        // Either outcome ends the wait: the pager filled with cards (a known learner) or an
        // activity started from home (a learner with no placement yet).
        Home.waitFor(() -> loaded(main) || shadowOf(main).peekNextStartedActivity() != null);
        Intent guide = Home.started(main);
        // Only when the pager did not load and an activity was started is the learner handled as
        // new.
        if (!loaded(main) && guide != null) {
            say("the home screen opened " + guide.getComponent().getShortClassName() + " (a new learner): profile and placement (level "
                    + level + ") through the app's services, then back home");
            Home.profile();
            Home.place(level);
            // Sticky, so a subscriber that registers after this post still receives the finished
            // placement and the home screen can switch to the chosen level.
            EventBus.getDefault().postSticky(new EvaluationFinishEvent(level));
        }
        // Waits again after the new learner path, because placement changes what the pager has to
        // load.
        Home.waitLoaded(main);
        Home.settle();
        print(main);
    }

    /**
     * Shown alone is not enough: an empty pager before its data arrives also counts as not loaded.
     */
    private static boolean loaded(MainActivity main) {
        return Home.pager(main).isShown() && Home.pager(main).getChildCount() > 0;
    }

    private static void print(MainActivity main) throws Exception {
        say("---- home screen ----");
        say(Home.text(main, R.id.unit_name) + "    " + Home.text(main, R.id.unit_description));
        say(Home.text(main, R.id.level_view));
        // The share view is checked first, so a day with both shown prints as punched in.
        String state = Home.view(main, R.id.share).isShown() ? "punched in (share)"
                : Home.view(main, R.id.punch_in).isShown() ? "goal reached (punch in)" : "studying";
        say("study today " + Home.text(main, R.id.study_time) + " min of " + Home.text(main, R.id.study_time_plan)
                + ", " + Home.text(main, R.id.study_time_total) + ", punched in " + Home.text(main, R.id.punch_in_day)
                + " days, better than " + Home.text(main, R.id.study_score_rank_ratio) + "% of learners; " + state);
        // The adapter's count covers every card, while the pager's children hold only the pages it
        // has built.
        int cards = Home.pager(main).getAdapter().getCount();
        for (int i = 0; i < cards; i++) {
            LessonExercisePageView card = Home.card(main, i);
            UserLessonExercises lesson = field(card, "data");
            // A lesson with no user record prints with no status, e.g. "card 1/3 Lesson 1:
            // Greetings".
            String status = lesson.getUserLesson() == null ? "" : " [" + lesson.getUserLesson().getStatus() + "]";
            say("card " + Home.text(card, R.id.lesson_position) + "/" + cards + " " + Home.text(card, R.id.lesson) + ": "
                    + Home.text(card, R.id.lesson_name) + status);
            ViewGroup rows = card.findViewById(R.id.exercise_container);
            for (int r = 0; r < rows.getChildCount(); r++) {
                View row = rows.getChildAt(r);
                // Every row has a rating bar, so stars are read before telling the row kinds
                // apart.
                int stars = ((RatingBar) row.findViewById(R.id.ratingBar)).getProgress();
                // Exercise rows carry a UserExercise in their data field; other rows print only
                // their type and stars.
                if (row instanceof ExerciseItemView) {
                    UserExercise e = field(row, "data");
                    say("    " + e.getStatus() + "  " + Home.text(row, R.id.name) + " (" + Home.text(row, R.id.type) + ")  stars "
                            + stars + "/4, last " + e.getLastScore() + ", best " + e.getMaxScore());
                } else {
                    say("    " + Home.text(row, R.id.type) + "  stars " + stars + "/4");
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static void say(String line) {
        System.out.println("[home] " + line);
    }
}
