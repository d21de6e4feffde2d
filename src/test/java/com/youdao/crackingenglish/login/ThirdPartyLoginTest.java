/*
 * Exercises third-party sign-in on LoginActivity for QQ, Weibo through the app or its web page,
 * and WeChat, as well as QQ account binding and the email entry. loginScreen gives a logged-out
 * login screen with the agreement ticked. started takes the next intent recorded by the
 * application. loggedIn waits for the screen to finish and checks the user the app now holds. The
 * sso.user system property picks the user that sign-in hands back, and it is cleared after each
 * test so one test's choice does not leak into the next.
 */
package com.youdao.crackingenglish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.ydaccount.activity.ThirdPartyWebLoginActivity;
import com.youdao.ydaccount.activity.YDWXEntryActivity;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class ThirdPartyLoginTest extends AppTestBase {

    @After
    public void forgetSsoUser() {
        System.clearProperty("sso.user");
    }

    private static LoginActivity loginScreen() {
        // Logging out first means loggedIn's checks can only pass through the new sign-in.
        User.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestLogin.tickAgreement(login);
        return login;
    }

    private static Intent started() {
        // Reads through the application's shadow, which records launches from any activity, and
        // removes the intent it returns.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void loggedIn(LoginActivity login, String userId, String username) {
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(userId, User.getInstance().getUserId());
        assertEquals(username, User.getInstance().getUsername());
    }

    /** The QQ, Weibo and WeChat stand-ins hand their user over, and the library signs that user in. */
    @Test
    public void qqWeiboAndWechatLogInTheUserTheyHandOver() {
        // Registering a Weibo package sends the Weibo button down the app route; without it the
        // web page is used, as the next test shows.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionName = "5.0";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        // Two users in turn show that the login follows the handed-over user rather than a fixed
        // one.
        for (String user : new String[]{"alice", "bob"}) {
            System.setProperty("sso.user", user);
            LoginActivity login = loginScreen();
            login.findViewById(R.id.login_qq).performClick();
            // The id is the platform prefix plus the user, e.g. alice through QQ gives qq_alice.
            loggedIn(login, "qq_" + user, "QQ用户" + user);

            login = loginScreen();
            login.findViewById(R.id.login_weibo).performClick();
            loggedIn(login, "tsina_" + user, "微博用户" + user);

            login = loginScreen();
            // Drops any earlier queued launch so that the next started() call returns the WeChat
            // request.
            started();
            login.findViewById(R.id.login_wechat).performClick();
            Intent answer = started();
            assertEquals(login.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
            // Building the WeChat entry activity from that intent completes the round trip, as the
            // WeChat app calling back would.
            Robolectric.buildActivity(YDWXEntryActivity.class, answer).setup();
            loggedIn(login, "weixin_" + user, "微信用户" + user);
        }
    }

    /** Without the Weibo app the library falls back to its web page; the user signs in there. */
    @Test
    public void withoutTheWeiboAppTheUserSignsInOnTheWebPage() throws Exception {
        for (String user : new String[]{"carol", "dave"}) {
            LoginActivity login = loginScreen();
            started();
            login.findViewById(R.id.login_weibo).performClick();
            Intent web = started();
            assertEquals(ThirdPartyWebLoginActivity.class.getName(), web.getComponent().getClassName());
            ThirdPartyWebLoginActivity page = Robolectric.buildActivity(ThirdPartyWebLoginActivity.class, web).setup().get();
            WebView view = page.findViewById(com.youdao.ydaccountshare.R.id.third_party_webview);
            idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);

            // Posts the user to the loaded sign-in URL without following the redirect; the 302's
            // Location header is then handed to the WebView client as the page it finished
            // loading.
            HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl() + "&user=" + user).openConnection();
            form.setInstanceFollowRedirects(false);
            assertEquals(302, form.getResponseCode());
            shadowOf(view).getWebViewClient().onPageFinished(view, form.getHeaderField("Location"));
            idleUntil(page::isFinishing);
            loggedIn(login, "tsina_" + user, "微博用户" + user);
        }
    }

    /** The web page reaches the success page but the sign-in has not gone through: the page closes with an error and nobody is logged in. */
    @Test
    public void webPageWithoutASignInClosesWithAnError() {
        LoginActivity login = loginScreen();
        started();
        login.findViewById(R.id.login_weibo).performClick();
        ThirdPartyWebLoginActivity page = Robolectric.buildActivity(ThirdPartyWebLoginActivity.class, started()).setup().get();
        WebView view = page.findViewById(com.youdao.ydaccountshare.R.id.third_party_webview);
        idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);

        // The success page is reached even though no sign-in went through on the server.
        shadowOf(view).getWebViewClient().onPageFinished(view, LoginConsts.LOGIN_SUCCESS_URL);
        idleUntil(page::isFinishing);
        // The library's pending params are gone, and the login screen stays open with no user.
        assertNull(YDLoginManager.getInstance(login).getParams());
        assertFalse(login.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }

    /** Binding a QQ account through the library writes no QQ access token to the device log. */
    @Test
    public void qqBindingLogsNoAccessToken() {
        System.setProperty("sso.user", "erin");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A minimal Params with the QQ login type in bind mode; its other members keep the base
        // class's behaviour.
        Params params = new Params() {
            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.QQ;
            }

            @Override
            public boolean isBindAccount() {
                return true;
            }
        };
        // Either bind callback sets the flag, so the wait ends on whichever outcome arrives.
        boolean[] answered = new boolean[1];
        YDLoginManager.getInstance(activity).bindPhoneNum(activity, params, TestLogin.keepError(new LoginException[1]), new YDLoginManager.OnBindThirdAccountListener() {
            @Override
            public void onBindSuccess() {
                answered[0] = true;
            }

            @Override
            public void onBindFailure(int code, String error) {
                answered[0] = true;
            }
        });
        idleUntil(() -> answered[0]);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log message is searched for the token issued for erin; the message itself is
            // the failure text.
            assertFalse(item.msg, item.msg.contains("qq-token-erin"));
        }
    }

    @Test
    public void neteaseEntryOnlySaysItIsNotThereYet() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_email).performClick();
        // The email entry only shows a toast and signs nobody in.
        assertEquals("暂时没有这功能...", ShadowToast.getTextOfLatestToast());
        assertFalse(User.getInstance().isLogin());
        // nothing was started, so the entries stay usable
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.login_phone).isClickable());
        assertTrue(login.findViewById(R.id.login_qq).isClickable());
    }
}
