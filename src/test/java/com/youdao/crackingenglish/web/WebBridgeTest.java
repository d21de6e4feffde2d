/*
 * Drives the app's web screen through BridgePage, which posts the messages a page would send and
 * collects the scripts the bridge evaluates in reply. Routes and page calls are checked by the URL
 * or activity each one starts. Dialogs, toasts, the error view, plan saving, login, payment, ajax,
 * image download, image choosing and sharing are checked by the code and payload of each answer
 * and by the side effects on the app. Several tests share state through User and LevelUnitManager,
 * so some start by logging out and others log in with a phone number first.
 */
package com.youdao.crackingenglish.web;

import static com.youdao.crackingenglish.web.BridgePage.code;
import static com.youdao.crackingenglish.web.BridgePage.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.JobSupport;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.EvaluationGuideActivity;
import com.youdao.crackingenglish.activity.ImagePagerActivity;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.common.router.WebRouter;
import com.youdao.crackingenglish.login.LoginActivity;
import com.youdao.crackingenglish.login.TestLogin;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.event.PaySuccessEvent;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.ydcropper.CropImageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebBridgeTest extends AppTestBase {

    /**
     * The media files the local servers serve, used to compare downloaded bytes and as the photo
     * the picker returns.
     */
    private static final File MEDIA = new File(System.getProperty("stubs.server.dir"), "data/media");

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Local pages are loaded from the app's assets, so every expected page URL is built the same
     * way.
     */
    private static String pageUrl(String page) {
        return "file:///android_asset/html/" + page;
    }

    /** Each route opens its local page in the web screen under its title. */
    @Test
    public void localPagesOpenFromTheirRoutes() throws Exception {
        // Each row holds the route to run, the page with any query the route adds, and the title
        // the screen must show.
        Object[][] routes = {
                {(Runnable) () -> WebRouter.INSTANCE.openTest(app()), "level.html", "等级测试"},
                {(Runnable) () -> WebRouter.INSTANCE.openTestResult(app(), 2), "report.html?epoch=2", "测试报告"},
                {(Runnable) () -> WebRouter.INSTANCE.openGroup(app()), "code.html", "学习群"},
                {(Runnable) () -> WebRouter.INSTANCE.openClause(app()), "clause.html", "使用条款和隐私政策"},
        };
        for (Object[] route : routes) {
            ((Runnable) route[0]).run();
            BridgePage page = BridgePage.openStarted();
            assertEquals(pageUrl((String) route[1]), page.web.getLastLoadedUrl());
            assertEquals(route[2], ((TextView) page.activity.findViewById(R.id.title_view)).getText().toString());
            // The query is cut off before the asset is read, because report.html?epoch=2 names the
            // file report.html.
            assertTrue(BridgePage.asset("html/" + ((String) route[1]).replaceAll("\\?.*", "")).contains("</html>"));
        }
    }

    /** The payment page lists the products of the server through the bridge. */
    @Test
    public void paymentPageListsTheServersProducts() {
        WebActivity.Companion.startActivity(app(), pageUrl("index.html"), "购买课程");
        BridgePage page = BridgePage.openStarted();
        // Code 1000 means success, and code treats an answer without a code as 1000.
        JsonObject answer = page.call("payment_getProducts", "{}");
        assertEquals(1000, code(answer));
        // payload parses data when it comes as JSON text, so products is read as a real array.
        JsonArray products = payload(answer).getAsJsonObject().getAsJsonArray("products");
        assertEquals("main_course_month", products.get(0).getAsJsonObject().get("productId").getAsString());
        assertEquals(6800, products.get(0).getAsJsonObject().get("discountPrice").getAsInt());
        assertEquals("main_course_year", products.get(1).getAsJsonObject().get("productId").getAsString());
    }

    /** Page calls that open another screen: each opens it and answers ok. */
    @Test
    public void pageCallsOpenTheirScreens() {
        WebRouter.INSTANCE.openTest(app());
        BridgePage page = BridgePage.openStarted();
        // The third column is the loaded URL when the call opens another WebActivity, and the
        // started class name otherwise.
        Object[][] calls = {
                {"evaluation_openResultPage", "{\"epoch\":3}", pageUrl("report.html?epoch=3")},
                {"evaluation_openResultPage", "{}", pageUrl("report.html")},
                {"app_openEvaluating", "{}", pageUrl("level.html")},
                {"payment_openMainCourseClassPage", "{}", pageUrl("code.html")},
                {"app_openWebView", "{\"url\":\"http://api.example/oral/media/red.png\",\"title\":\"red\"}",
                        "http://api.example/oral/media/red.png"},
                {"evaluation_open", "{}", EvaluationGuideActivity.class.getName()},
                {"previewImage", "{\"current\":\"http://api.example/oral/media/blue.png\",\"urls\":"
                        + "[\"http://api.example/oral/media/red.png\",\"http://api.example/oral/media/blue.png\"]}",
                        ImagePagerActivity.class.getName()},
        };
        for (Object[] call : calls) {
            JsonObject answer = page.call((String) call[0], (String) call[1]);
            assertEquals(call[0] + " answers ok", 1000, code(answer));
            Intent next = shadowOf(page.activity).getNextStartedActivity();
            // For a WebActivity the URL extra tells the pages apart, because they all share the
            // same class.
            String target = next.getComponent().getClassName().equals(WebActivity.class.getName())
                    ? next.getStringExtra(WebActivity.Companion.getPARAMS_URL()) : next.getComponent().getClassName();
            assertEquals((String) call[0], call[2], target);
        }
    }

    /** Toasts, the native alert and its close, the error view with its retry, the shake. */
    @Test
    public void pageShowsToastsAlertsAndTheErrorView() {
        WebRouter.INSTANCE.openGroup(app());
        BridgePage page = BridgePage.openStarted();

        // Two toast handlers are checked, each taking its text from its own key, text or msg.
        assertEquals(1000, code(page.call("app_toast", "{\"text\":\"计划已保存\"}")));
        assertEquals("计划已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, code(page.call("toast", "{\"msg\":\"已复制\"}")));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, code(page.call("evaluation_openLevelTest", "{}")));
        // This call still answers ok; only the toast shows that it does nothing.
        assertEquals("暂未支持打开等级测试", ShadowToast.getTextOfLatestToast());
        // an empty text is refused: no toast and no answer
        String empty = page.post("app_toast", "{\"text\":\"\"}");
        page.pump();
        assertEquals("暂未支持打开等级测试", ShadowToast.getTextOfLatestToast());
        assertTrue(page.answers(empty).isEmpty());

        String alert = page.post("app_alert", "{\"title\":\"学习群\",\"desc\":\"群号已复制\"}");
        page.pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The default alert has a single button, and its answer carries index 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, payload(page.answer(alert, 1)).getAsJsonObject().get("index").getAsInt());
        assertFalse(dialog.isShowing());
        // the page's own buttons, answered with the pressed one's position
        String choice = page.post("app_alert", "{\"title\":\"学习群\",\"desc\":\"现在入群？\",\"buttons\":[{\"text\":\"入群\"},{\"text\":\"稍后\"}]}");
        page.pump();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("入群", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, payload(page.answer(choice, 1)).getAsJsonObject().get("index").getAsInt());

        // The alert left open here must be dismissed by app_close.
        page.post("app_alert", "{\"title\":\"学习群\",\"desc\":\"群号已复制\"}");
        page.pump();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1000, code(page.call("app_close", "{}")));
        assertFalse(dialog.isShowing());

        View errorView = page.activity.findViewById(R.id.no_network_view);
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(1000, code(page.call("app_error", "{}")));
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // The reload count is read first, so the retry is checked as exactly one more reload.
        int reloads = page.web.getReloadInvocations();
        errorView.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(reloads + 1, page.web.getReloadInvocations());

        assertEquals(1000, code(page.call("app_shake", "{}")));
        // The vibrator shadow records the length of the last vibration, here 20 ms.
        assertEquals(20, shadowOf((Vibrator) app().getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** A call the bridge does not know is answered with an error, not dropped. */
    @Test
    public void unknownCallIsAnsweredWithAnError() {
        WebRouter.INSTANCE.openClause(app());
        BridgePage page = BridgePage.openStarted();
        // call still returns, because the bridge answers unknown handlers with 1002 and an errMsg
        // instead of staying silent.
        JsonObject answer = page.call("app_fly", "{}");
        assertEquals(1002, code(answer));
        assertNotNull(answer.get("errMsg"));
    }

    /**
     * Asserts success and returns the userPlan object from the payload, failing the test on any
     * other code.
     */
    private static JsonObject plan(JsonObject answer) {
        assertEquals(1000, code(answer));
        return payload(answer).getAsJsonObject().getAsJsonObject("userPlan");
    }

    /**
     * Reads the URL extra of the next activity started from this one, which is the page a
     * WebActivity loads.
     */
    private static String startedUrl(Activity from) {
        return shadowOf(from).getNextStartedActivity().getStringExtra(WebActivity.Companion.getPARAMS_URL());
    }

    /** The plan page reads the plan with its own request; each save reaches the server and the app. */
    @Test
    public void planPageSavesPlansThatThePageReadsBack() throws Exception {
        TestLogin.loginPhone("13700010001");
        WebActivity.Companion.startActivity(app(), pageUrl("plan.html"), "学习计划");
        BridgePage page = BridgePage.openStarted();
        // The request is taken from the page's own script, so the test reads the plan exactly as
        // the page does.
        String request = BridgePage.pageData("html/plan.html", "app_request");
        // A learner who has just logged in reads back a studySecondPlan of 600.
        assertEquals(600, plan(page.call("app_request", request)).get("studySecondPlan").getAsInt());
        // Each row is destLevel, studySecondPlan, weekDayPlan and pushTimePlan. The second row
        // leaves destLevel at 2, which the refused saves below must not change.
        for (int[] p : new int[][]{{3, 900, 31, 1230}, {2, 300, 96, 450}}) {
            // The save answer gives the stored plan, and LevelUnitManager must hold the same
            // level, so the server and the app are checked after each save.
            JsonObject saved = payload(page.call("user_updateUserPlan", String.format("{\"text\":{\"destLevel\":%d,"
                    + "\"studySecondPlan\":%d,\"weekDayPlan\":%d,\"pushTimePlan\":%d}}", p[0], p[1], p[2], p[3]))).getAsJsonObject();
            assertEquals(p[0], saved.get("destLevel").getAsInt());
            assertEquals(p[0], LevelUnitManager.INSTANCE.getUserPlan().getDestLevel());
            JsonObject read = plan(page.call("app_request", request));
            assertEquals(p[1], read.get("studySecondPlan").getAsInt());
            assertEquals(p[2], read.get("weekDayPlan").getAsInt());
            assertEquals(p[3], read.get("pushTimePlan").getAsInt());
        }
        // a level the course does not have is refused, a save without a plan too; the plan stays
        assertEquals(-1, code(page.call("user_updateUserPlan", "{\"text\":{\"destLevel\":9}}")));
        assertEquals(-100, code(page.call("user_updateUserPlan", "{}")));
        assertEquals(2, plan(page.call("app_request", request)).get("destLevel").getAsInt());
        assertEquals(2, LevelUnitManager.INSTANCE.getUserPlan().getDestLevel());

        // with a goal set, payment opens; the plan page waits for a placement test (start level 0)
        assertEquals(1000, code(page.call("payment_open", "{}")));
        // startedUrl checks the page that payment_open started from this activity.
        assertEquals(pageUrl("index.html"), startedUrl(page.activity));
        assertEquals(1000, code(page.call("payment_openPlan", "{}")));
        assertEquals(pageUrl("report.html"), startedUrl(page.activity));
    }

    /** The level page logs the learner in; then its request gets the learner's plan, and the jssdk the learner. */
    @Test
    public void pagesLogTheLearnerIn() throws Exception {
        // Clears both the user and the cookies, since logout alone would leave the session
        // cookies.
        BridgePage.loggedOut();
        WebRouter.INSTANCE.openTest(app());
        BridgePage page = BridgePage.openStarted();
        String request = BridgePage.pageData("html/level.html", "app_request");
        // Without a login the page's request fails with -1, while an empty path is refused
        // outright with -100.
        assertEquals(-1, code(page.call("app_request", request)));
        assertEquals(-100, code(page.call("app_request", "{\"path\":\"\"}")));

        // The login result arrives as the second answer to this callbackId, so answer waits for n
        // equal to 2.
        String login = page.post("app_login", "{}");
        page.pump();
        ShadowActivity.IntentForResult toLogin = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // The login must finish before the result is delivered, because the answer reports the
        // login state at that moment.
        TestLogin.loginPhone("13700010002");
        shadowOf(page.activity).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertTrue(payload(page.answer(login, 2)).getAsJsonObject().get("isLogin").getAsBoolean());
        assertEquals(1, plan(page.call("app_request", request)).get("curLevel").getAsInt());

        // The jssdk login also goes through the login screen for a result, and its answer carries
        // the user directly, not wrapped in data.
        String sdkLogin = page.post("login", "{}");
        page.pump();
        toLogin = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        JsonObject user = page.answer(sdkLogin, 1);
        assertTrue(user.get("login").getAsBoolean());
        assertEquals(User.getInstance().getUserId(), user.get("userId").getAsString());
        assertEquals("phone", user.get("type").getAsString());
        // The birthday is formatted as yyyy-M-d, with no zero padding, from the stored
        // milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date(User.getInstance().getBirthDay())),
                page.call("getUserInfo", "{}").get("birthday").getAsString());
        JsonObject product = page.call("getProductInfo", "{}");
        assertEquals("dict", product.get("productName").getAsString());
        // keyfrom must match what Env reports for this build.
        assertEquals(Env.agent().keyFrom(), product.get("keyfrom").getAsString());
    }

    /** The payment page's purchase asks for a login first, then reaches the pay sheet; the trial is refused. */
    @Test
    public void paymentCallsReachThePurchase() {
        BridgePage.loggedOut();
        WebActivity.Companion.startActivity(app(), pageUrl("index.html"), "购买课程");
        BridgePage page = BridgePage.openStarted();
        // A logged-out purchase first starts the login screen for a result.
        String pay = page.post("payment_pay", "{\"productId\":\"main_course_month\"}");
        page.pump();
        ShadowActivity.IntentForResult toLogin = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // A cancelled login turns the pending purchase into a -1 answer.
        shadowOf(page.activity).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-1, code(page.answer(pay, 1)));

        TestLogin.loginPhone("13700010003");
        page.post("payment_pay", "{\"productId\":\"main_course_month\"}");
        // The second purchase gets no answer to wait on, so the test waits for the pay dialog
        // holding pay_now instead.
        page.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_now) != null);

        // The trial is refused, and the permission must not have been granted either way.
        assertEquals(-1, code(page.call("payment_trail", "{}")));
        assertFalse(LevelUnitManager.INSTANCE.hasTrialCoursePermission());

        assertEquals(1000, code(page.call("payment_payFinished", "{}")));
        // removeStickyEvent returns the posted event and also clears it, so later tests do not see
        // it.
        assertNotNull(EventBus.getDefault().removeStickyEvent(PaySuccessEvent.class));
    }

    /** Requests, images and sharing for the page: ajax, download, choose (pick, crop), share. */
    @Test
    public void pageToolsAnswerThroughTheBridge() throws Exception {
        BridgePage.loggedOut();
        JobSupport.freeStorage();
        WebRouter.INSTANCE.openGroup(app());
        BridgePage page = BridgePage.openStarted();

        // The query object in data goes out with the GET request, and the server lists three
        // products.
        JsonObject got = page.call("ajax", "{\"type\":\"GET\",\"url\":\"http://api.example/oral/product\",\"data\":{\"method\":\"listAll\"}}");
        assertEquals(1000, code(got));
        assertEquals(3, payload(got).getAsJsonObject().getAsJsonArray("products").size());
        // Each refused POST is expected to answer with the exact code the server path returns, not
        // with 1000.
        assertEquals(43006, code(page.call("ajax", "{\"type\":\"POST\",\"url\":\"http://api.example/oral/user?method=updatePlan\",\"data\":{\"destLevel\":\"2\"}}")));
        assertEquals(43010, code(page.call("ajax", "{\"type\":\"POST_WITH_IMG\",\"url\":\"http://api.example/oral/log\"}")));

        for (String name : new String[]{"red.png", "blue.png"}) {
            JsonObject saved = page.call("downloadImage", "{\"imageUrl\":\"http://api.example/oral/media/" + name + "\"}");
            assertEquals(1000, code(saved));
            // localId is a URI whose path is the saved file, and its bytes must equal the served
            // file's bytes.
            File file = new File(Uri.parse(saved.get("localId").getAsString()).getPath());
            assertArrayEquals(Files.readAllBytes(new File(MEDIA, name).toPath()), Files.readAllBytes(file.toPath()));
        }
        // A file the server does not have is answered with 1002.
        assertEquals(1002, code(page.call("downloadImage", "{\"imageUrl\":\"http://api.example/oral/media/none.png\"}")));

        // The choose flow is a dialog, then a picker for a result, then the cropper for a result.
        // The answer waits until the crop result is relayed back.
        String choose = page.post("chooseImage", "{}");
        page.pump();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.fromFile(new File(MEDIA, "green.png"));
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
        // The cropper is really run on the crop intent, and its own result code and intent are
        // handed back to the web screen.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get());
        shadowOf(page.activity).receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        // The first localId is the picked photo's URI.
        assertEquals(photo.toString(), page.answer(choose, 1).getAsJsonArray("localIds").get(0).getAsString());

        Dialog before = ShadowDialog.getLatestDialog();
        String share = "{\"title\":\"学习群\",\"desc\":\"一起学\",\"link\":\"http://api.example/oral/\",\"silence\":%s}";
        // A silent share opens no dialog, so the latest dialog must be the one seen before.
        page.send("share", String.format(share, "true"));
        assertSame(before, ShadowDialog.getLatestDialog());
        page.send("share", String.format(share, "false"));
        // A share that is not silent opens the sheet, recognised by its grid of targets.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grid_content));
    }
}
