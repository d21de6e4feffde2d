package com.youdao.crackingenglish.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.login.TestLogin;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.lesson.ExercisePage;
import com.youdao.crackingenglish.model.lesson.UserEvaluation;
import com.youdao.crackingenglish.model.user.UpdateUserInfo;
import com.youdao.crackingenglish.network.OkHttpInstance;
import com.youdao.crackingenglish.network.api.ContentApiService;
import com.youdao.crackingenglish.network.api.UserApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;
import com.youdao.crackingenglish.widget.LessonExercisePageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The home screen as a learner meets it: learners set up through the app's own services, and what the screen shows. */
public final class Home {

    private Home() {
    }

    /** Logs in, fills in the profile and takes the placement so that the learner starts at this level (1 or 2). */
    public static void learner(String phone, int level) {
        TestLogin.loginPhone(phone);
        profile();
        place(level);
    }

    /** What the profile guide does when it is finished. */
    public static void profile() {
        ApiServiceProviders.INSTANCE.of().get(UserApiService.class).updateInfo(new UpdateUserInfo(1, "学生", "旅行")).blockingFirst();
        LevelUnitManager.INSTANCE.setNewRegister(false);
    }

    /** Takes the placement evaluation: passes each round below the level, fails the round at it. */
    public static void place(int level) {
        ApiServiceProviders.INSTANCE.of().get(ContentApiService.class).resetOrNew(1).blockingFirst();
        ContentApiService signed = ApiServiceProviders.INSTANCE.ofSign().get(ContentApiService.class);
        UserEvaluation round = signed.listAndScore(null, null, null).blockingFirst().userEvaluation;
        while (!round.isEnd()) {
            JsonObject scores = new JsonObject();
            for (ExercisePage p : round.getPages()) {
                scores.addProperty(p.getPageId(), round.getRound() < level ? 100 : 0);
            }
            round = signed.listAndScore(scores.toString(), "{}", round.getRound()).blockingFirst().userEvaluation;
        }
    }

    /** Sends an exercise's score for all its pages, as the result screen does. */
    public static void score(String exerciseId, int score, long studySecond) {
        JsonArray pages = new JsonArray();
        for (ExercisePage p : ApiServiceProviders.INSTANCE.of().get(ContentApiService.class).getExercise(exerciseId).blockingFirst().exercise.getPageList()) {
            JsonObject s = new JsonObject();
            s.addProperty("id", p.getPageId());
            s.addProperty("s", score);
            pages.add(s);
        }
        ApiServiceProviders.INSTANCE.ofSign().get(ContentApiService.class)
                .updateExerciseScore(exerciseId, score, studySecond, 0, pages.toString(), System.currentTimeMillis()).blockingFirst();
    }

    /** Starts the program's launcher activity. */
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the program and waits until the home screen shows the lesson cards. */
    public static MainActivity open() {
        MainActivity main = start();
        waitLoaded(main);
        return main;
    }

    public static void waitLoaded(Activity main) {
        waitFor(() -> !view(main, R.id.no_network_view).isShown() && pager(main).isShown() && pager(main).getChildCount() > 0
                && pager(main).getAdapter().getCount() > 0);
    }

    /** Runs the main looper (and its clock, for frames and delays) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!call(condition)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            step(20);
        }
    }

    /** Lets answers that show nothing arrive (about two seconds). */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            step(50);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps a view as a user does (after the program's fast-click guard, 300 ms of real time, has passed). */
    public static void click(View v) {
        step(310);
        idle();
        v.performClick();
        idle();
    }

    private static void step(long realMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(realMillis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean call(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static MainFragment fragment(Activity main) {
        return (MainFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    public static View view(Activity main, int id) {
        return fragment(main).getView().findViewById(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity main, int id) {
        return text(fragment(main).getView(), id);
    }

    public static ViewPager pager(Activity main) {
        return (ViewPager) view(main, R.id.view_pager);
    }

    /** The lesson card at this position (0-based), once the pager has built it. */
    public static LessonExercisePageView card(Activity main, int position) {
        ViewPager pager = pager(main);
        pager.setCurrentItem(position, false);
        String label = String.format("%02d", position + 1);
        LessonExercisePageView[] found = new LessonExercisePageView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View c = pager.getChildAt(i);
                if (c instanceof LessonExercisePageView && label.equals(text(c, R.id.lesson_position))) {
                    found[0] = (LessonExercisePageView) c;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The exercise rows of a lesson card. */
    public static View row(View card, int index) {
        return ((ViewGroup) card.findViewById(R.id.exercise_container)).getChildAt(index);
    }

    /** The showing dialog with this title, or null. */
    public static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView t = d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                if (t != null && title.contentEquals(t.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** The latest activity started since the last call (the earlier ones are dropped), or null. */
    public static Intent started(Activity a) {
        Intent latest = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop the earlier ones
        }
        return latest;
    }

    public static String startedClass(Activity a) {
        Intent i = started(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Network off: every request of the app fails to connect. */
    public static void offline() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        dropConnections();
    }

    public static void online() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        dropConnections();
    }

    private static void dropConnections() {
        OkHttpInstance.INSTANCE.get().connectionPool().evictAll();
        OkHttpInstance.INSTANCE.getWithSign().connectionPool().evictAll();
    }
}
