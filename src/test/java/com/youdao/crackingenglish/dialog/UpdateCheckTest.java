/*
 * Checks the update dialog shown when the home screen starts, by making the package manager report
 * a different installed version before each start. The same version as the server's latest shows
 * nothing, a slightly older one shows a recommended update that can be dismissed, and a much older
 * one shows a forced update whose only button opens the store page.
 */
package com.youdao.crackingenglish.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.fragment.HomeTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateCheckTest extends HomeTestBase {

    @Test
    public void theServersLatestVersionDecidesTheUpdateDialogOnStart() {
        // The first activity is kept, as the check below on what was started looks at it.
        MainActivity current = startAs("1.0");
        Home.settle();
        // Neither the recommended nor the forced dialog appears for this version.
        assertNull(Home.dialog("发现新版本"));
        assertNull(Home.dialog("重要更新"));

        startAs("0.9");
        Home.waitFor(() -> Home.dialog("发现新版本") != null);
        AlertDialog recommended = Home.dialog("发现新版本");
        assertEquals("为了您的体验，建议您进行升级", ((TextView) recommended.findViewById(android.R.id.message)).getText().toString());
        // The recommended dialog keeps a dismiss button.
        assertEquals(View.VISIBLE, recommended.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        recommended.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Home.idle();
        // Dismissing closes the dialog and nothing else.
        assertNull(Home.dialog("发现新版本"));

        startAs("0.4");
        Home.waitFor(() -> Home.dialog("重要更新") != null);
        AlertDialog forced = Home.dialog("重要更新");
        // The forced dialog hides its dismiss button, so the learner cannot skip the update.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Home.started(current);
        Home.click(forced.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent market = Home.started(current);
        assertNotNull(market);
        // The positive button opens the market page of this package.
        assertEquals("market://details?id=com.youdao.crackingenglish", market.getDataString());
    }

    private static MainActivity startAs(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the package info the shadow package manager returns, so the app reads this
        // versionName at its next start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return Home.start();
    }
}
