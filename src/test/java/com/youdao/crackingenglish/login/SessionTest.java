/*
 * Covers the account session across logout, daily cookie renewal and loading a stored account.
 * Login goes through TestLogin, and the account state is read from the User, YDAccountInfoManager
 * and YDUserManager singletons. The tests rely on idleUntil to let the app's background work
 * settle. Two of them backdate the refresh_cookies_time preference to make a renewal overdue.
 */
package com.youdao.crackingenglish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.youdao.commoninfo.info.YDAccountInfoManager;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDUserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.server.LocalServers;

public class SessionTest extends AppTestBase {

    /**
     * 86,400,000 ms; kept as a long because it is subtracted from System.currentTimeMillis values.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Logging out from the drawer ends the session and opens login, where another learner logs in. */
    @Test
    public void afterLogoutAnotherLearnerLogsIn() {
        TestLogin.loginPhone("13981000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumes the first launch the new learner's home screen makes, so the next intent read
        // comes from the logout.
        shadowOf(main).getNextStartedActivity();

        main.findViewById(R.id.personal_exit).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        assertFalse(User.getInstance().isLogin());
        assertFalse(YDAccountInfoManager.getInstance().isLogin());
        // Logout must clear all three places that hold the login: the app's User, the account-info
        // manager and the login library's session cookie.
        assertNull(YDUserManager.getInstance(main).getSessionCookie());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        TestLogin.tickAgreement(login);
        TestLogin.requestCode(login, "13981000002");
        TestLogin.enterCode(login, LocalServers.lastSmsCode("13981000002"));
        idleUntil(login::isFinishing);
        // Robolectric does not deliver the login result on its own, so it is handed to
        // MainActivity here to let home continue for the second learner.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("m13981000002", User.getInstance().getUserId());
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(main.isFinishing());
    }

    /**
     * On resume, session cookies older than a day are renewed from the persist cookie, and not again
     * within the day; a persist cookie the server does not know ends the session.
     */
    @Test
    public void sessionCookiesAreRenewedOnResumeOnceADay() {
        YDUserManager account = YDUserManager.getInstance(RuntimeEnvironment.getApplication());
        for (String phone : new String[]{"13981000003", "13981000004"}) {
            TestLogin.loginPhone(phone);
            String session = account.getSessionCookie();
            // Backdating the last refresh by one day plus one minute makes the coming resume count
            // as overdue.
            PreferenceUtil.putLong("refresh_cookies_time", System.currentTimeMillis() - DAY - 60000);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Renewal is detected as a change in the session cookie, not as a call count.
            idleUntil(() -> !session.equals(account.getSessionCookie()));
            assertEquals("m" + phone, account.getUserId());
            // The stored refresh time must also move to within a minute of now; otherwise the next
            // resume would renew again.
            idleUntil(() -> System.currentTimeMillis() - PreferenceUtil.getLong("refresh_cookies_time", -1) < 60000);

            String renewed = account.getSessionCookie();
            // A pause and resume within the same day; two seconds of idling give any renewal time
            // to run before the cookie is checked as unchanged.
            main.pause().resume();
            long until = System.currentTimeMillis() + 2000;
            idleUntil(() -> System.currentTimeMillis() > until);
            assertEquals(renewed, account.getSessionCookie());
        }

        // Replaces only the persist cookie with one the server never issued and keeps every other
        // field as it was.
        account.update(account.getUserName(), account.getUserId(), "pc-unknown", account.getSessionCookie(),
                account.getLoginCookie(), account.getType(), account.getImageUrl());
        PreferenceUtil.putLong("refresh_cookies_time", System.currentTimeMillis() - DAY - 60000);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Because the server rejects that persist cookie, the resume ends the login and the
        // persist cookie is cleared.
        idleUntil(() -> !YDAccountInfoManager.getInstance().isLogin());
        assertNull(account.getPersistCookie());
    }

    /** An account saved in the older stored format is read, in this run and the next, with its name and id in place. */
    @Test
    public void accountInTheOlderFormatKeepsItsNameAndId() throws Exception {
        PreferenceUtil.putString("com.youdao.account_info", new JSONObject().put("user_name", "老用户").put("user_id", "m13981000009")
                .put("persist_cookie", "pc-old").put("session_cookie", "sess-old").put("login_cookie", "login-old").toString());
        // sManager caches the YDUserManager instance; nulling it by reflection forces getInstance
        // to read the stored account again, as a fresh process would.
        Field saved = YDUserManager.class.getDeclaredField("sManager");
        saved.setAccessible(true);
        // The first run reads the JSON written above; the second checks that the account still
        // reads the same after one load.
        for (int run = 0; run < 2; run++) {
            saved.set(null, null);
            YDUserManager account = YDUserManager.getInstance(RuntimeEnvironment.getApplication());
            assertEquals("老用户", account.getUserName());
            assertEquals("m13981000009", account.getUserId());
            assertEquals("sess-old", account.getSessionCookie());
        }
        // Logs out so that the stored account does not carry over into other tests.
        User.getInstance().logout();
    }
}
