/*
 * Drives the level test end to end on a simulated device. A learner is placed at level 1 through
 * the app's own services and scored on all six exercises of the level, so the home card offers the
 * test; the test is then started from that card and answered page by page. The result screen's
 * texts and rows are checked, and the home screen is polled until it reflects the pass or the
 * fail. The second run adds a wrong answer, a back press that is answered with "continue", and a
 * submission that fails offline and is sent again through retry.
 */
package com.youdao.crackingenglish.exercise;

import static com.youdao.crackingenglish.exercise.ExerciseScreens.choose;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.opened;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.page;
import static com.youdao.crackingenglish.exercise.ExerciseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ExerciseActivity;
import com.youdao.crackingenglish.activity.ResultActivity;
import com.youdao.crackingenglish.fragment.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LevelTestFlowTest extends AppTestBase {

    /**
     * Runs before each test, so every flow starts with free storage, media that plays for 300 ms
     * and the recording and storage permissions granted.
     */
    @Before
    public void device() {
        ExerciseScreens.device();
    }

    /**
     * Home.offline sets JVM-wide proxy properties; clearing them after each test keeps a test that
     * fails while offline from breaking the tests that follow.
     */
    @After
    public void forgetApp() {
        Home.online();
    }

    /** A level 1 learner who has done every exercise of the level: the home screen offers the level test. */
    private static MainActivity learnerAtTheLevelTest(String phone) {
        Home.learner(phone, 1);
        // Each exercise gets score 100 and 60 study seconds; the card offers the level test only
        // once all six have been scored, which the assertion below checks.
        for (String exercise : new String[]{"1001", "1002", "1003", "1004", "1005", "1006"}) {
            Home.score(exercise, 100, 60);
        }
        MainActivity main = Home.open();
        assertEquals("Level 1 - Level Test", Home.text(main, R.id.unit_name));
        return main;
    }

    /** Taps the test on the home card, waits for its pages and taps the start button. */
    private static ExerciseActivity startTest(MainActivity main) {
        // Drains starts recorded earlier, so that the wait inside opened is met only by the
        // activity this tap starts.
        Home.started(main);
        Home.click(Home.row(Home.card(main, 0), 0));
        ExerciseActivity screen = opened(main, ExerciseActivity.class);
        // The start button is found under the finish_button id; the wait is needed because the
        // test's pages load before it shows.
        View start = screen.findViewById(R.id.finish_button);
        Home.waitFor(start::isShown);
        assertEquals("开始等级测试", ((TextView) start).getText().toString());
        Home.click(start);
        return screen;
    }

    /**
     * Joins the text of every child of the container, each followed by a newline, so rows "a" and
     * "b" give "a\nb\n". A child that is itself a TextView is read directly; any other child is
     * read through its text_view.
     */
    private static String rows(ResultActivity result, int container) {
        ViewGroup rows = result.findViewById(container);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView t = row instanceof TextView ? (TextView) row : row.findViewById(R.id.text_view);
            s.append(t.getText()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void levelTestIsScoredAndAPassMovesTheHomeScreenOn() {
        MainActivity main = learnerAtTheLevelTest("13972000001");
        ExerciseActivity screen = startTest(main);
        choose(page(screen, "t1-1"), "apple");
        choose(page(screen, "t1-2"), "Nice to meet you.");
        choose(page(screen, "t1-3"), "is");
        // Answering the last page submits the test, and opened waits for the result screen it
        // starts.
        ResultActivity result = opened(screen, ResultActivity.class);
        assertEquals("恭喜你", text(result, R.id.title_view));
        assertEquals("成功进阶到 Level 2", text(result, R.id.summary_view));
        assertEquals("开始学习 Level 2", text(result, R.id.continue_button));
        assertEquals("问候、自我介绍、日常用语\n", rows(result, R.id.content_one_container));
        // The home screen updates after the result arrives, so its header is polled rather than
        // checked once.
        Home.waitFor(() -> "Level 2 - Unit 1".equals(Home.text(main, R.id.unit_name)));

        // one wrong answer (vocabulary): 2 of 3, not passed, vocabulary named the weakness
        MainActivity main2 = learnerAtTheLevelTest("13972000002");
        screen = startTest(main2);
        choose(page(screen, "t1-1"), "bus");
        // The page view is kept before the back press so that the same page is answered after the
        // dialog closes.
        View p2 = page(screen, "t1-2");
        // back in the middle asks first; "continue" goes on with the test
        screen.onBackPressed();
        Home.click(Home.dialog("离开测试").getButton(DialogInterface.BUTTON_POSITIVE));
        // The screen not finishing shows that the positive button keeps the test open.
        assertFalse(screen.isFinishing());
        choose(p2, "Nice to meet you.");
        // the network drops as the answers are sent: the error shows, and retry sends them again
        Home.offline();
        choose(page(screen, "t1-3"), "is");
        View retry = screen.findViewById(R.id.retry_button);
        Home.waitFor(retry::isShown);
        // The network comes back before retry is tapped, so the second submission reaches the
        // server.
        Home.online();
        Home.click(retry);
        result = opened(screen, ResultActivity.class);
        assertEquals("本次测试未通过", text(result, R.id.summary_view));
        assertEquals("继续复习", text(result, R.id.continue_button));
        assertEquals("词汇\n", rows(result, R.id.content_one_container));
        assertEquals("重做本级别的练习，特别是太久之前 做的练习；\n测试显示你的词汇能力较为薄弱，试试把相关练习刷到四颗星\n准备充足后再来试试吧，加油！\n",
                rows(result, R.id.content_two_container));
        // Only the start of the hint title is compared; the header must still name the level test,
        // since a fail does not move the learner on.
        Home.waitFor(() -> Home.text(Home.card(main2, 0), R.id.unit_test_hint_title).startsWith("测试未通过，不能进阶Level 2"));
        assertEquals("Level 1 - Level Test", Home.text(main2, R.id.unit_name));
    }
}
