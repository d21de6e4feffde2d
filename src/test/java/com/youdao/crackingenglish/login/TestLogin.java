package com.youdao.crackingenglish.login;

import static com.youdao.crackingenglish.AppTestBase.idleUntil;

import android.widget.CheckBox;
import android.widget.EditText;

import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.YDLoginManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

import stubs.server.LocalServers;

/** Logs a learner in as a user does: phone number, agreement, SMS code from the sign-in stand-in, login. */
public final class TestLogin {

    private TestLogin() {
    }

    /** Opens LoginActivity and logs in with this phone number and the code "sent" to it. */
    public static void loginPhone(String phone) {
        User.getInstance().logout();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tickAgreement(activity);
        requestCode(activity, phone);
        enterCode(activity, LocalServers.lastSmsCode(phone));
        idleUntil(() -> activity.isFinishing() && User.getInstance().isLogin());
    }

    static void tickAgreement(LoginActivity activity) {
        CheckBox agree = activity.findViewById(R.id.agree);
        if (!agree.isChecked()) {
            agree.performClick();
        }
    }

    /** Types the number, asks for a code and waits until the stand-in has "sent" a new one and the screen says so. */
    static void requestCode(LoginActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.phone_num)).setText(phone);
        String before = LocalServers.lastSmsCode(phone);
        ShadowToast.reset();
        activity.findViewById(R.id.get_phone_auth_code).performClick();
        String sent = activity.getString(R.string.phone_login_validate_code_success);
        idleUntil(() -> !Objects.equals(before, LocalServers.lastSmsCode(phone)) && sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the code and presses login. */
    static void enterCode(LoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.phone_auth_code)).setText(code);
        activity.findViewById(R.id.login_phone).performClick();
    }

    /** A login library listener that keeps the error it hears in error[0]. */
    static YDLoginManager.LoginListener<String> keepError(LoginException[] error) {
        return new YDLoginManager.LoginListener<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onSSOComplete() {
            }

            @Override
            public void onError(LoginException e) {
                error[0] = e;
            }
        };
    }
}
