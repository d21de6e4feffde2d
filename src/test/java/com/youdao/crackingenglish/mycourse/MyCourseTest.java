/*
 * Checks MyCourseActivity's two tabs, the current course and the order list, for learners with no
 * paid course. learnerWithOrders logs a phone number in and places orders through the app's
 * PaymentApiService. tab finds a tab's view by its fragment class, and assertRow compares one
 * order row with that order's fields. The second test goes offline before the screen opens and
 * checks that each tab's retry button reloads the tab once the network is back.
 */
package com.youdao.crackingenglish.mycourse;

import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.text;
import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.MyCourseActivity;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.fragment.CourseOrderFragment;
import com.youdao.crackingenglish.fragment.CurrentCourseFragment;
import com.youdao.crackingenglish.fragment.Home;
import com.youdao.crackingenglish.login.TestLogin;
import com.youdao.crackingenglish.model.payment.Order;
import com.youdao.crackingenglish.network.api.PaymentApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCourseTest extends AppTestBase {

    /** Orders made with the app's order service, as the purchase makes them; the first ones are cancelled. */
    private static Order[] learnerWithOrders(String phone, String... productIds) {
        TestLogin.loginPhone(phone);
        PaymentApiService orders = ApiServiceProviders.INSTANCE.of().get(PaymentApiService.class);
        Order[] made = new Order[productIds.length];
        for (int i = 0; i < productIds.length; i++) {
            // Cancelling the previous order before placing the next leaves only the last order
            // pending; month then year gives a cancelled month order and an unpaid year order.
            if (i > 0) {
                orders.cancelUnpayOrder(made[i - 1].getOrderId()).blockingFirst();
            }
            // blockingFirst waits for the server's answer, so the order id is known before the
            // next cancel.
            made[i] = orders.createOrder(productIds[i], 1, Env.agent().keyFrom()).blockingFirst().order;
        }
        return made;
    }

    private static View tab(MyCourseActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        // Throwing instead of returning null gives a clear failure when a tab is not attached.
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static void assertRow(View row, Order order, String name, String price, String status) {
        assertEquals(name, text(row, R.id.title_view));
        assertEquals(price, text(row, R.id.price_view));
        assertEquals(status, text(row, R.id.order_status));
        // Create time is expected as the order's epoch millis formatted in local time as
        // yyyy.MM.dd HH:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(order.getCreateTime())), text(row, R.id.create_time));
        assertEquals(order.getOrderId(), text(row, R.id.order_id));
    }

    @Test
    public void currentCourseIsNoneWithAWayToPaymentAndTheOrdersMadeAreListed() {
        Order[] made = learnerWithOrders("13950000001", "main_course_month", "main_course_year");
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        assertEquals("我的课程", text(activity.findViewById(android.R.id.content), R.id.title_view));

        View current = tab(activity, CurrentCourseFragment.class);
        waitFor(() -> current.findViewById(R.id.no_network_view).isShown() && "还没有课程".equals(text(current, R.id.text)));
        assertEquals("购买课程后可在这里查看", text(current, R.id.text_describe));
        assertEquals(View.GONE, current.findViewById(R.id.card_view).getVisibility());
        // Drains any earlier launch so that the launch from retry is the one read next.
        Home.started(activity);
        click(current.findViewById(R.id.retry_button));
        // With no course, retry opens the bundled web page for payment instead of reloading the
        // tab.
        assertEquals("file:///android_asset/html/index.html", Home.started(activity).getStringExtra(WebActivity.Companion.getPARAMS_URL()));

        RecyclerView list = tab(activity, CourseOrderFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // Newest first: the year order, made last, is row 0, and the cancelled month order
        // follows.
        assertRow(list.getChildAt(0), made[1], "主课程（12个月）", "398", "待支付");
        assertRow(list.getChildAt(1), made[0], "主课程（1个月）", "68", "已取消");

        // A second learner, in a new activity, sees only their own single order.
        Order[] other = learnerWithOrders("13950000002", "main_course_auto");
        RecyclerView otherList = tab(Robolectric.buildActivity(MyCourseActivity.class).setup().get(), CourseOrderFragment.class)
                .findViewById(R.id.recycler_view);
        waitFor(() -> otherList.getChildCount() == 1);
        assertRow(otherList.getChildAt(0), other[0], "主课程（连续包月）", "28", "待支付");
    }

    @Test
    public void withoutNetworkBothTabsOfferARetryThatLoadsThem() {
        TestLogin.loginPhone("13950000003");
        // Going offline before the activity is built makes the first load of both tabs fail.
        Home.offline();
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        View current = tab(activity, CurrentCourseFragment.class);
        View orders = tab(activity, CourseOrderFragment.class);
        waitFor(() -> current.findViewById(R.id.no_network_view).isShown() && orders.findViewById(R.id.no_network_view).isShown());
        assertEquals("网络连接失败", text(current, R.id.text));
        Home.online();
        click(current.findViewById(R.id.retry_button));
        waitFor(() -> "还没有课程".equals(text(current, R.id.text)));
        click(orders.findViewById(R.id.retry_button));
        // Once back online, the new learner has no orders, so the orders tab shows its empty text.
        waitFor(() -> orders.findViewById(R.id.empty_data_text).isShown());
    }
}
