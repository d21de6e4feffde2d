/*
 * Checks phone login through SMS codes. It covers the full path from the home screen to
 * LoginActivity and back, the messages for each mistake the screen checks, the login library's
 * answer to unusable credentials, and a countdown that stops touching a destroyed screen. Codes
 * come from LocalServers.lastSmsCode, after TestLogin asks for them. Asynchronous work is awaited
 * with idleUntil, and started activities are read through Robolectric shadows. Each test logs out
 * first, so no session from an earlier test or loop pass remains.
 */
package com.youdao.crackingenglish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ChoiceInfoGuideActivity;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServers;

public class PhoneLoginTest extends AppTestBase {

    /** Logged out, the home screen opens login; each learner logs in by SMS code and the home screen goes on with them. */
    @Test
    public void learnersLogInByPhoneFromTheHomeScreen() {
        // Two learners in a row show that a logout followed by a new login works a second time.
        for (String phone : new String[]{"13980000001", "13980000002"}) {
            User.getInstance().logout();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Logged out, MainActivity starts login on its own; the test waits for that start,
            // then builds LoginActivity from the same request.
            idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent request = shadowOf(main).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
            // The agreement is ticked before the code is entered; without it the screen only shows
            // a toast, as the next test shows.
            TestLogin.tickAgreement(login);
            TestLogin.requestCode(login, phone);
            // After a code is requested, the get-code button stays disabled.
            assertFalse(login.findViewById(R.id.get_phone_auth_code).isEnabled());

            TestLogin.enterCode(login, LocalServers.lastSmsCode(phone));
            idleUntil(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertEquals("m" + phone, User.getInstance().getUserId());
            // The username keeps the first three and the last four digits of the eleven-digit
            // number, with four asterisks between them.
            assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), User.getInstance().getUsername());
            String session = YDUserManager.getInstance(login).getSessionCookie();
            // The library's session cookie is copied into the WebView cookie manager for the
            // service domain, under the name DICT_SESS.
            assertTrue(CookieManager.getInstance().getCookie(".dict-service.example").contains("DICT_SESS=" + session));

            // The login result is handed back to MainActivity by hand, and the new learner is then
            // sent on to the profile guide.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
            idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(ChoiceInfoGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Each mistake the screen checks gets its message, nobody is logged in, and the right code still works after them. */
    @Test
    public void mistakesGetTheirMessages() {
        String phone = "13980000003";
        User.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone number is refused at the get-code button.
        login.findViewById(R.id.get_phone_auth_code).performClick();
        assertEquals(login.getString(R.string.phone_login_input_valid_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_num)).setText("1380013800");
        login.findViewById(R.id.login_phone).performClick();
        assertEquals(login.getString(R.string.phone_login_input_valid_phone), ShadowToast.getTextOfLatestToast());

        TestLogin.requestCode(login, phone);
        String code = LocalServers.lastSmsCode(phone);
        // A five-digit code is refused by the screen before any request is sent.
        TestLogin.enterCode(login, "12345");
        assertEquals(login.getString(R.string.phone_login_input_valid_code), ShadowToast.getTextOfLatestToast());
        // The wrong code is chosen so that it can never equal the code the server sent.
        String wrong = "000000".equals(code) ? "111111" : "000000";
        TestLogin.enterCode(login, wrong);
        // With the agreement still unticked, this message is shown before the code is checked.
        assertEquals(login.getString(R.string.must_agree_disclaimer_and_privacy_policy), ShadowToast.getTextOfLatestToast());

        TestLogin.tickAgreement(login);
        // The toasts are cleared, so the wait below ends only on the toast that the server's
        // answer brings.
        ShadowToast.reset();
        TestLogin.enterCode(login, wrong);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.phone_login_validate_code_invalide), ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the screen open and nobody logged in.
        assertFalse(login.isFinishing());
        assertFalse(User.getInstance().isLogin());

        // The right code still works after the wrong attempts.
        TestLogin.enterCode(login, code);
        idleUntil(login::isFinishing);
        assertEquals("m" + phone, User.getInstance().getUserId());
    }

    /** A caller of the login library that passes a code in the wrong form, or both a code and a password, hears an error. */
    @Test
    public void libraryPhoneLoginWithoutOneUsableCredentialAnswersAnError() {
        User.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Two cases: a five-digit code with an empty password, then a six-digit code together with
        // a password.
        for (String[] codeAndPassword : new String[][]{{"12345", ""}, {"123456", "secret1"}}) {
            // A one-element array lets the anonymous callback hand the error back to the test.
            LoginException[] error = new LoginException[1];
            Params params = new Params() {
                @Override
                public YDLoginManager.LoginType getLoginType() {
                    return YDLoginManager.LoginType.PHONE;
                }

                @Override
                public String getUserName() {
                    return "13980000004";
                }

                @Override
                public String getValidateCode() {
                    return codeAndPassword[0];
                }

                @Override
                public String getPwd() {
                    return codeAndPassword[1];
                }
            };
            YDLoginManager.getInstance(login).login(login, params, TestLogin.keepError(error));
            idleUntil(() -> error[0] != null);
            // After a failure, the login manager holds no params.
            assertNull(YDLoginManager.getInstance(login).getParams());
        }
        assertFalse(User.getInstance().isLogin());
    }

    /** A login screen left while its code countdown runs gets no more ticks: the countdown lets it go. */
    @Test
    public void leftScreenIsLetGoByTheCountdown() throws Exception {
        User.getInstance().logout();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        TextView button = login.findViewById(R.id.get_phone_auth_code);
        TestLogin.requestCode(login, "13980000005");
        // The test waits until the button shows the countdown text, so a countdown is running
        // before the screen is destroyed.
        idleUntil(() -> button.getText().toString().endsWith("秒后重发"));
        // The activity is paused, stopped and destroyed while the countdown is still running.
        controller.pause().stop().destroy();
        String left = button.getText().toString();
        // Real time passes, and then the main looper is idled to run any queued ticks. An
        // unchanged button text shows that no tick reached the destroyed screen.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, button.getText().toString());
    }
}
