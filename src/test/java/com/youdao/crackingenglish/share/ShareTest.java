/*
 * Checks that sharing from the result screen and from a bridged web page reaches each share client
 * with the right fields. ResultActivity starts with a score, and each of the four targets is
 * picked from a fresh bottom sheet. Each client's getShares list is compared only past the size it
 * had before the taps. A bridge page then sends its own share data, which must open a new sheet.
 */
package com.youdao.crackingenglish.share;

import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.GridView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ResultActivity;
import com.youdao.crackingenglish.common.router.WebRouter;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.model.lesson.UpdateExerciseScoreResponse;
import com.youdao.crackingenglish.web.BridgePage;
import com.youdao.sharesdk.platform.qq.QQClient;
import com.youdao.sharesdk.platform.weibo.WeiBoClient;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class ShareTest extends AppTestBase {

    /**
     * Waits until the newest dialog is a bottom sheet and is not the dialog passed in, so a sheet
     * that was already open is not taken as the new one.
     */
    private static Dialog sheet(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a target on the share sheet (0 WeChat friends, 1 Moments, 2 QQ, 3 Weibo). */
    private static void pick(Dialog sheet, int target) {
        GridView grid = sheet.findViewById(R.id.grid_content);
        grid.performItemClick(grid.getAdapter().getView(target, null, grid), target, target);
    }

    /** A tap after the program's fast-click guard (300 ms of wall time) has passed. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(350);
        v.performClick();
    }

    private static List<String> since(List<String> shares, int from) {
        return shares.subList(from, shares.size());
    }

    @Test
    public void theServersAdPositionAndAPagesInfoGoToEachTargetsShareStandIn() throws Exception {
        UpdateExerciseScoreResponse score = new UpdateExerciseScoreResponse();
        score.setLastScore(90);
        score.setStudySecond(125);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra(ResultActivity.PARAMS_NORMAL_EXERCISE_RESULT, score);
        Activity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        List<String> weixin = WeiXinClient.getInstance(result).getShares();
        List<String> qq = QQClient.getInstance(result).getShares();
        List<String> weibo = WeiBoClient.getInstance(result).getShares();
        // These sizes are taken before any pick, so entries the clients already held are left out
        // of the comparisons below.
        int wx0 = weixin.size(), qq0 = qq.size(), wb0 = weibo.size();

        // a quick second tap on share opens no second sheet
        View share = result.findViewById(R.id.share_button);
        Dialog before = ShadowDialog.getLatestDialog();
        // The first tap waits out the click guard and opens a sheet, while the click right after
        // it falls inside the guard and must be ignored.
        tap(share);
        share.performClick();
        Dialog first = sheet(before);
        // Lets pending work run, so that a second sheet, had the quick click got through, would
        // already be the latest dialog at the check.
        Home.settle();
        assertEquals(first, ShadowDialog.getLatestDialog());
        for (int target = 0; target < 4; target++) {
            // Target 0 reuses the sheet already open; each later target waits for the sheet opened
            // by the tap at the end of the previous pass.
            Dialog sheet = target == 0 ? first : sheet(ShadowDialog.getLatestDialog());
            pick(sheet, target);
            // There is no tap after Weibo, the last target, so no sheet is left open.
            if (target < 3) {
                tap(share);
            }
        }
        String title = "我今天完成了英语口语练习", desc = "每天练一练，开口说英语", link = "http://api.example/oral/share/punchin";
        // WeChat records one entry per pick, prefixed with the scene: session for friends and
        // timeline for Moments.
        assertEquals(Arrays.asList("session|" + title + "|" + desc + "|" + link, "timeline|" + title + "|" + desc + "|" + link), since(weixin, wx0));
        // QQ adds an image URL and the app name after the same three fields.
        assertEquals(Arrays.asList(title + "|" + desc + "|" + link + "|http://api.example/oral/media/icon.png|" + result.getString(R.string.app_name)), since(qq, qq0));
        // Weibo gets the three fields joined with no separator.
        assertEquals(Arrays.asList(title + desc + link), since(weibo, wb0));

        // a page's share info from the bridge
        WebRouter.INSTANCE.openGroup(RuntimeEnvironment.getApplication());
        BridgePage page = BridgePage.openStarted();
        Dialog last = ShadowDialog.getLatestDialog();
        // send waits for no answer, so the sheet comes only from the share handler itself.
        page.send("share", "{\"title\":\"学习群\",\"desc\":\"一起学\",\"link\":\"http://api.example/oral/group\",\"imgUrl\":\"http://api.example/oral/media/level.png\"}");
        Dialog fromPage = sheet(last);
        assertNotSame(first, fromPage);
        pick(fromPage, 2);
        // Index 2 is QQ, and the page's imgUrl takes the place of the icon sent for the result
        // screen.
        assertEquals("学习群|一起学|http://api.example/oral/group|http://api.example/oral/media/level.png|" + result.getString(R.string.app_name),
                qq.get(qq.size() - 1));
    }
}
