/*
 * Checks what MainActivity's home screen shows for different learners. It covers a learner's
 * current unit shown as lesson cards, the route a new learner takes through the profile guide and
 * then the placement guide, the retry view shown while offline, and the login-expired dialog that
 * leads to LoginActivity. Each test prepares login and server state through Home's static helpers,
 * launches with Home.open or Home.start, and reads views with text, view, card, row and pager.
 * Activities started by the screen are read through Robolectric's shadow or through Home.started.
 * HomeTestBase turns the network back on after each test, so the offline case does not reach later
 * tests.
 */
package com.youdao.crackingenglish.fragment;

import static com.youdao.crackingenglish.fragment.Home.card;
import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.pager;
import static com.youdao.crackingenglish.fragment.Home.row;
import static com.youdao.crackingenglish.fragment.Home.text;
import static com.youdao.crackingenglish.fragment.Home.view;
import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ChoiceInfoGuideActivity;
import com.youdao.crackingenglish.activity.EvaluationGuideActivity;
import com.youdao.crackingenglish.common.env.DictCookieManager;
import com.youdao.crackingenglish.login.LoginActivity;
import com.youdao.crackingenglish.login.TestLogin;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.tools.PreferenceUtil;

import org.junit.Test;

public class HomeStartTest extends HomeTestBase {

    @Test
    public void loggedInLearnersSeeTheirCurrentUnitAsLessonCards() {
        // A level 1 learner: the home page is expected to show level 1, unit 1, with a plan of ten
        // minutes.
        Home.learner("13910000001", 1);
        MainActivity main = Home.open();
        assertEquals("Level 1 - Unit 1", text(main, R.id.unit_name));
        assertEquals("问候 1/2", text(main, R.id.unit_description));
        assertEquals("当前等级：Level 1", text(main, R.id.level_view));
        assertEquals("10min", text(main, R.id.study_time_plan));
        // The pager holds one page per lesson card, so this unit has two lessons, read below as
        // card 0 and card 1.
        assertEquals(2, pager(main).getAdapter().getCount());
        View card = card(main, 0);
        assertEquals("打招呼", text(card, R.id.lesson_name));
        // row(card, 0) is the first exercise row inside a card, and its name and type views are
        // checked separately.
        assertEquals("Words: greetings", text(row(card, 0), R.id.name));
        assertEquals("词汇", text(row(card, 0), R.id.type));
        assertEquals("自我介绍", text(card(main, 1), R.id.lesson_name));
        // the light theme's dark text asks for dark status bar icons
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // on resume the session cookies are refreshed once a day
        waitFor(() -> PreferenceUtil.getLong("refresh_cookies_time", -1) > 0);

        // A second learner in the same test gets a fresh MainActivity, so every value must come
        // from level 2 and none may carry over from the first learner.
        Home.learner("13910000002", 2);
        main = Home.open();
        assertEquals("Level 2 - Unit 1", text(main, R.id.unit_name));
        assertEquals("车站 1/1", text(main, R.id.unit_description));
        assertEquals("当前等级：Level 2", text(main, R.id.level_view));
        assertEquals(1, pager(main).getAdapter().getCount());
        assertEquals("Words: tickets", text(row(card(main, 0), 0), R.id.name));
    }

    @Test
    public void newLearnerIsSentToTheProfileGuideThenToThePlacement() {
        TestLogin.loginPhone("13910000003");
        MainActivity main = Home.start();
        // The guide is started asynchronously, so the test waits until a started activity is
        // recorded before it reads the class name.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChoiceInfoGuideActivity.class.getName(), Home.startedClass(main));

        // With the profile filled in, a fresh start skips the profile guide and goes on to the
        // placement guide, and the lesson pager stays hidden.
        Home.profile();
        MainActivity again = Home.start();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(EvaluationGuideActivity.class.getName(), Home.startedClass(again));
        assertFalse(pager(again).isShown());
    }

    @Test
    public void withoutNetworkTheHomeShowsTheRetryViewAndATapLoadsIt() {
        Home.learner("13910000004", 1);
        // The network is switched off before the start, so the first load of the home page fails.
        Home.offline();
        MainActivity main = Home.start();
        View noNetwork = view(main, R.id.no_network_view);
        waitFor(() -> "网络异常，点击重试".equals(text(noNetwork, R.id.text)));
        assertTrue(noNetwork.isShown());
        // A network failure must not be mistaken for an expired session.
        assertNull(Home.dialog("登录已失效"));

        Home.online();
        // With the network back on, a tap on the retry view loads the page again and the same unit
        // appears.
        click(noNetwork);
        Home.waitLoaded(main);
        assertEquals("Level 1 - Unit 1", text(main, R.id.unit_name));
    }

    @Test
    public void anExpiredSessionShowsLoginExpiredAndLeadsToLogin() {
        Home.learner("13910000005", 1);
        MainActivity main = Home.open();
        // Emptying the cookie store drops the session, so the next request the screen makes goes
        // out without it.
        DictCookieManager.getInstance().getCookieStore().removeAll();

        click(view(main, R.id.clear_evaluation));
        waitFor(() -> Home.dialog("登录已失效") != null);
        // Drains any activity already started, so the call after the dialog returns only the
        // intent that the confirm button produced.
        Home.started(main);
        click(Home.dialog("登录已失效").getButton(DialogInterface.BUTTON_POSITIVE));

        assertFalse(User.getInstance().isLogin());
        Intent login = Home.started(main);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
