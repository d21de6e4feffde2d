// Stand-in for the app's servers: the pay server at https://oral.example/oral/pay; a prepay can be made, a payment never completes.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class PayServer {

    private final Store store;

    PayServer(Store store) {
        this.store = store;
    }

    void handle(Call c) throws IOException {
        if (!"/oral/pay".equals(c.path)) {
            c.error(404, ApiServer.ERR_NOT_FOUND, "not found");
            return;
        }
        synchronized (store) {
            String userId = ApiServer.sessionUser(store, c);
            if (userId == null) {
                c.error(401, ApiServer.ERR_SESSION, "登录已失效，请重新登录");
                return;
            }
            String method = String.valueOf(c.param("method"));
            String orderId = c.param("orderId");
            Store.Order order = orderId == null ? null : store.order(userId, orderId);
            if (order == null) {
                c.error(200, ApiServer.ERR_ORDER, "订单不存在");
                return;
            }
            switch (method) {
                case "submit":
                    submit(c, order);
                    break;
                case "queryWeChatPay":
                case "queryAliPay":
                    // Nothing here ever takes money, so an order is never reported paid.
                    c.error(200, 4201, "PAYED".equals(order.orderStatus) ? "订单已支付" : "订单未支付");
                    break;
                default:
                    c.error(404, ApiServer.ERR_NOT_FOUND, "unknown call pay?" + method);
            }
        }
    }

    /** Prepay: the order turns PAYING; the answer carries placeholder payment parameters, no working key. */
    private void submit(Call c, Store.Order order) throws IOException {
        String payType = c.param("payType");
        if (!"NEW".equals(order.orderStatus) && !"PAYING".equals(order.orderStatus)) {
            c.error(200, ApiServer.ERR_ORDER, "订单不能支付");
            return;
        }
        JsonObject body = new JsonObject();
        if ("WECHAT".equals(payType)) {
            body.addProperty("appid", "YOUR_WX_APP_ID");
            body.addProperty("partnerid", "YOUR_WX_PARTNER_ID");
            body.addProperty("prepayid", "prepay-" + order.orderId);
            body.addProperty("noncestr", store.token(""));
            body.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            body.addProperty("package", "Sign=WXPay");
            body.addProperty("sign", "PLACEHOLDER_SIGN");
        } else if ("ALI".equals(payType)) {
            body.addProperty("result", "out_trade_no=" + order.orderId + "&total_fee=" + order.totalPrice + "&sign=PLACEHOLDER_SIGN");
        } else {
            c.error(400, ApiServer.ERR_PARAM, "不支持的支付方式");
            return;
        }
        order.orderStatus = "PAYING";
        order.payType = payType;
        body.addProperty("success", true);
        c.ok(body);
    }
}
