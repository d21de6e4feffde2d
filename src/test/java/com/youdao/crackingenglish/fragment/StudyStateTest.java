/*
 * Checks the study panel of the home screen and how it reacts to events. The panel holds today's
 * study time against the daily plan, the score rank ratio, the punch-in button and its day count.
 * The first test compares a learner with no score against one whose study time meets the plan, and
 * then punches in twice on the same day. The second test keeps one MainActivity open and posts the
 * EventBus events that other screens send after an exercise, a plan change or a placement, then
 * reads the refreshed views.
 */
package com.youdao.crackingenglish.fragment;

import static com.youdao.crackingenglish.fragment.Home.card;
import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.row;
import static com.youdao.crackingenglish.fragment.Home.text;
import static com.youdao.crackingenglish.fragment.Home.view;
import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.event.EvaluationFinishEvent;
import com.youdao.crackingenglish.model.event.ExerciseUpdateEvent;
import com.youdao.crackingenglish.model.event.UserPlanUpdateEvent;
import com.youdao.crackingenglish.model.user.UserPlan;
import com.youdao.crackingenglish.network.api.UserApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StudyStateTest extends HomeTestBase {

    @Test
    public void studyTimeAgainstThePlanScoreRateAndPunchInOnceADay() {
        Home.learner("13940000001", 1);
        MainActivity main = Home.open();
        // The rank ratio arrives asynchronously, so the test waits for it before reading the rest
        // of the panel.
        waitFor(() -> "0".equals(text(main, R.id.study_score_rank_ratio)));
        assertEquals("00", text(main, R.id.study_time));
        assertEquals("10min", text(main, R.id.study_time_plan));
        // While the plan is not met, only the punch-in hint shows and the button stays gone.
        assertEquals(View.VISIBLE, view(main, R.id.punch_in_hint).getVisibility());
        assertEquals(View.GONE, view(main, R.id.punch_in).getVisibility());

        Home.learner("13940000002", 1);
        // A study time of 600 seconds appears below as "10" minutes, so it matches the ten-minute
        // plan and the goal is reached.
        Home.score("1001", 100, 600);
        MainActivity reached = Home.open();
        waitFor(() -> "100".equals(text(reached, R.id.study_score_rank_ratio)));
        assertEquals("10", text(reached, R.id.study_time));
        // The progress bar counts seconds: 600 seconds equals the full ten-minute plan.
        assertEquals(600, ((ProgressBar) view(reached, R.id.study_progress)).getProgress());
        assertEquals("累计学习10分钟", text(reached, R.id.study_time_total));
        assertEquals(View.VISIBLE, view(reached, R.id.punch_in).getVisibility());
        assertNotNull(Home.dialog("目标达成"));

        click(view(reached, R.id.punch_in));
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(reached, R.id.punch_in_day));
        assertEquals(View.VISIBLE, view(reached, R.id.share).getVisibility());
        // punching in a second time the same day (from the goal dialog still open) is refused
        click(Home.dialog("目标达成").getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "打卡失败, code: 2101".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(reached, R.id.punch_in_day));
        assertNull(Home.dialog("登录已失效"));
    }

    @Test
    public void homeRefreshesWhenExercisePlanAndEvaluationEventsComeBack() {
        Home.learner("13940000003", 1);
        MainActivity main = Home.open();
        assertEquals(0, stars(main));

        Home.score("1001", 95, 120);
        // After a score of 95 with 120 seconds, the update event makes the page reload: row 0
        // shows four stars and the study time reads "02".
        EventBus.getDefault().postSticky(new ExerciseUpdateEvent());
        waitFor(() -> stars(main) == 4);
        assertEquals("02", text(main, R.id.study_time));

        // the plan page lowered the daily plan below today's study time
        UserPlan plan = ApiServiceProviders.INSTANCE.of().get(UserApiService.class).updatePlan(null, null, null, 60).blockingFirst().userPlan;
        // The new plan is stored before the event is posted, and the views are read right after
        // the post with no wait.
        LevelUnitManager.INSTANCE.updateUserPlan(plan);
        EventBus.getDefault().post(new UserPlanUpdateEvent());
        assertEquals("01min", text(main, R.id.study_time_plan));
        assertEquals(View.VISIBLE, view(main, R.id.punch_in).getVisibility());

        // the placement was taken again and placed the learner at level 2
        Home.place(2);
        EventBus.getDefault().postSticky(new EvaluationFinishEvent(2));
        waitFor(() -> "Level 2 - Unit 1".equals(text(main, R.id.unit_name)));
        assertEquals("当前等级：Level 2", text(main, R.id.level_view));
    }

    /**
     * Reads the stars of the first row of the first card.
     */
    private static int stars(MainActivity main) {
        return ((RatingBar) row(card(main, 0), 0).findViewById(R.id.ratingBar)).getProgress();
    }
}
