/*
 * Follows the payment path from the catalogue's locked-level prompt into the bundled web payment
 * page and then through the page's payment_pay call. paymentPage sets up a learner with a plan and
 * opens the page. pay posts payment_pay and drives the payment-method sheet. orders and unpaid
 * query the server through the app's API services. The test checks that orders are created and end
 * up paying or cancelled, while no payment authority is ever granted.
 */
package com.youdao.crackingenglish.purchase;

import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.payment.Order;
import com.youdao.crackingenglish.model.payment.OrderStatus;
import com.youdao.crackingenglish.model.payment.PermissionStatus;
import com.youdao.crackingenglish.network.api.PaymentApiService;
import com.youdao.crackingenglish.network.api.UserApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;
import com.youdao.crackingenglish.web.BridgePage;
import com.youdao.ydpaylib.aliapi.AliPayResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PurchaseTest extends AppTestBase {

    /** A learner with a target level, on the payment page that the catalogue's purchase prompt opens. */
    static BridgePage paymentPage(String phone) {
        Home.learner(phone, 1);
        // The plan is saved on the server before the home screen loads, so the catalogue reflects
        // it.
        ApiServiceProviders.INSTANCE.of().get(UserApiService.class).updatePlan(3, 1200L, 127, 900).blockingFirst();
        MainActivity main = Home.open();
        click(Home.view(main, R.id.catalogue));
        RecyclerView list = Home.fragment(main).getCatalogueDialog().findViewById(R.id.recycler_view);
        // Choosing Level 2 brings up the locked-course dialog, whose positive button leads to
        // payment.
        click(levelRow(list, "Level 2  Level 2"));
        // Consumes a launch made earlier so that openStarted picks up the payment page.
        Home.started(main);
        click(Home.dialog("课程未解锁").getButton(DialogInterface.BUTTON_POSITIVE));
        BridgePage page = BridgePage.openStarted();
        assertEquals("file:///android_asset/html/index.html", page.activity.getIntent().getStringExtra(WebActivity.Companion.getPARAMS_URL()));
        return page;
    }

    static List<Order> orders() {
        return ApiServiceProviders.INSTANCE.of().get(PaymentApiService.class).listAllOrder().blockingFirst().orders;
    }

    private static View levelRow(RecyclerView list, String text) {
        View[] found = new View[1];
        // Rows are bound asynchronously, so the scan repeats until a row with the matching level
        // text appears; found[0] carries that row out of the lambda.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.level_text_view);
                if (t != null && text.contentEquals(t.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The page's payment_pay: the order is made, then the learner picks a way to pay on the sheet. */
    private static void pay(BridgePage page, String productId, int method) {
        // The page's request names only the product; the order is made before the sheet appears.
        page.post("payment_pay", "{\"productId\":\"" + productId + "\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The Huawei option is expected to be hidden in this environment.
        assertEquals(View.GONE, sheet.findViewById(R.id.huawei_container).getVisibility());
        click(sheet.findViewById(method));
        // Resetting toasts just before paying means toast() later sees only messages from this
        // payment.
        ShadowToast.reset();
        click(sheet.findViewById(R.id.pay_now));
    }

    private static void toast(String text) {
        // showedToast matches any toast since the last reset, not only the latest one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static void unpaid() {
        // Both the server's authority list and the app's permission state must show nothing
        // bought.
        assertTrue(ApiServiceProviders.INSTANCE.of().get(PaymentApiService.class).listAuthorities().blockingFirst().authorities.isEmpty());
        assertEquals(PermissionStatus.NOT_BUY_OR_TRIAL, LevelUnitManager.INSTANCE.getPermissionStatus());
    }

    @Test
    public void ordersAreMadeAndPrepaidButNoPaymentEverCompletes() {
        BridgePage page = paymentPage("13983000001");

        // Alipay: the SDK stand-in hands back a cancelled payment
        pay(page, "main_course_month", R.id.alipay_container);
        toast("支付取消");
        // The newest order comes first in the list.
        Order month = orders().get(0);
        assertEquals("main_course_month", month.getProductId());
        // The total is in hundredths, so 6800 is the 68 shown for this product on the order page.
        assertEquals(6800, month.getTotalPrice());
        // A cancelled payment leaves the order PAYING rather than cancelled.
        assertEquals(OrderStatus.PAYING, month.getOrderStatus());
        // back through Alipay's return link the pay server is asked, and it answers unpaid
        ShadowToast.reset();
        // Opening the pay-result activity with a view intent, as the return link would, makes the
        // app query the pay server.
        Robolectric.buildActivity(AliPayResultActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("example://luna.example:86/alipay/result"))).setup();
        toast("订单未支付");
        toast("服务器接受交易信息失败，请刷新页面");
        unpaid();

        // WeChat, another product: the pending order is cancelled first; there is no WeChat to pay with
        pay(page, "main_course_year", R.id.weixin_container);
        toast("微信版本不支持支付或没有安装微信");
        List<Order> orders = orders();
        assertEquals("main_course_year", orders.get(0).getProductId());
        assertEquals(39800, orders.get(0).getTotalPrice());
        assertEquals(OrderStatus.PAYING, orders.get(0).getOrderStatus());
        // Paying for another product cancelled the pending month order, which is now second in the
        // list.
        assertEquals(OrderStatus.CANCELED, orders.get(1).getOrderStatus());
        unpaid();

        // a product the server does not sell: the page is told, no order is made
        JsonObject answer = page.call("payment_pay", "{\"productId\":\"main_course_lifetime\"}");
        assertEquals(4104, BridgePage.code(answer));
        assertEquals(2, orders().size());
        unpaid();
    }
}
