/*
 * Checks the home screen's drawer for a level 1 learner: which activity each entry starts, which
 * local web page the web entries load, the settings toast, the web-view test dialog, and copying
 * the learner id to the clipboard by a long press. The payment entry leads to the plan page until
 * the learner has a plan and to the index page after. The second test clears evaluation data and
 * then all user data, confirming each through the user service, logs out to the login screen, and
 * checks that cancelling login finishes the home screen.
 */
package com.youdao.crackingenglish.fragment;

import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.MyCourseActivity;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.login.LoginActivity;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.crackingenglish.network.api.UserApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;
import com.youdao.crackingenglish.test.ExercisePageTestListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends HomeTestBase {

    /**
     * Base of the app's local asset pages; each web entry's URL is compared with this prefix plus
     * a file name.
     */
    private static final String PAGES = "file:///android_asset/html/";

    @Test
    public void drawerEntriesOpenTheirScreensAndPages() {
        Home.learner("13960000001", 1);
        MainActivity main = Home.open();
        // The user icon is tapped before the drawer entries are used.
        click(view(main, R.id.user_icon));

        assertEquals(MyCourseActivity.class.getName(), opened(main, R.id.personal_class).getComponent().getClassName());
        assertEquals(PAGES + "level.html", url(opened(main, R.id.personal_test)));
        assertEquals(PAGES + "plan.html", url(opened(main, R.id.personal_plan)));
        assertEquals(PAGES + "code.html", url(opened(main, R.id.personal_group)));
        assertEquals(ExercisePageTestListActivity.class.getName(), opened(main, R.id.exercise_test_list).getComponent().getClassName());
        click(view(main, R.id.personal_settings));
        // The settings entry starts nothing and only shows a toast.
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        // without a target level the payment entry leads to the plan first
        assertEquals(PAGES + "plan.html", url(opened(main, R.id.test_pay)));

        click(view(main, R.id.test_webview));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.url_view)).setText("example.com/page");
        assertEquals("http://example.com/page", url(opened(main, d.findViewById(R.id.go_test))));

        // A long press on the level view copies the learner id, expected as the login phone
        // prefixed with "m", and confirms with a toast.
        view(main, R.id.level_view).performLongClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m13960000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("用户ID复制成功", ShadowToast.getTextOfLatestToast());

        Home.learner("13960000002", 1);
        // Once the learner's plan is updated through the user service, a fresh home screen sends
        // the payment entry to the index page instead of the plan.
        ApiServiceProviders.INSTANCE.of().get(UserApiService.class).updatePlan(3, null, null, null).blockingFirst();
        main = Home.open();
        assertEquals(PAGES + "index.html", url(opened(main, R.id.test_pay)));
    }

    @Test
    public void clearingDataAndLoggingOut() {
        Home.learner("13960000003", 1);
        MainActivity main = Home.open();
        UserApiService user = ApiServiceProviders.INSTANCE.of().get(UserApiService.class);

        click(view(main, R.id.clear_evaluation));
        Home.waitFor(() -> "清除评测数据成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing evaluation data, the start level of the learner's plan reads 0.
        assertEquals(0, user.getUserPlan().blockingFirst().userPlan.getStartLevel());

        // One exercise is scored with 700 study seconds first, so clearing all data has study time
        // to clear.
        Home.score("1001", 80, 700);
        click(view(main, R.id.clear_all));
        Home.waitFor(() -> "清除用户数据成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.getUserAll().blockingFirst().userDay.getStudySecond());

        // The exit entry logs out and starts the login screen; a cancelled result from that screen
        // finishes the home screen.
        Intent login = opened(main, R.id.personal_exit);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(User.getInstance().isLogin());
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    /**
     * Clicks the drawer entry with this id and returns the intent that click started.
     */
    private static Intent opened(MainActivity main, int entry) {
        return opened(main, view(main, entry));
    }

    /**
     * Drains starts recorded earlier, so the intent returned is the one started by this click, or
     * null if it started none.
     */
    private static Intent opened(MainActivity main, android.view.View entry) {
        Home.started(main);
        click(entry);
        return Home.started(main);
    }

    /**
     * Asserts that the intent opens WebActivity and returns the URL passed in its extra.
     */
    private static String url(Intent web) {
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra(WebActivity.Companion.getPARAMS_URL());
    }
}
