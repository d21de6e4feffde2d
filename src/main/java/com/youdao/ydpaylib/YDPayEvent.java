/*
 * Result event for the pay flows: each postAResult builds a new event stamped with the manager's
 * current item id and type, then posts it as a sticky EventBus event. Because it is sticky, a
 * subscriber that registers after the post still receives the latest result.
 */
package com.youdao.ydpaylib;

import com.youdao.ydpaylib.interfaces.AbsPayer;

import org.greenrobot.eventbus.EventBus;

public class YDPayEvent {
    public String itemId;
    public String itemType;

    public PayResult payResult;
    /**
     * 特殊的payer，可以在有自定义服务器的情况下用以查询充值的结果。
     */
    public AbsPayer payer;

    public static void postAResult(PayResult result) {
        YDPayEvent ydPayEvent = new YDPayEvent();

        YDPayManager manager = YDPayManager.getInstance();
        ydPayEvent.itemId = manager.getItemId();
        ydPayEvent.itemType = manager.getItemType();
        ydPayEvent.payResult = result;

        // EventBus keeps one sticky event per class, so this replaces any earlier result still
        // held.
        EventBus.getDefault().postSticky(ydPayEvent);
    }

    /**
     * Same as the one-argument form but also carries the payer; CheckUtil uses it for PAY_SUCCESS.
     */
    public static void postAResult(PayResult result, AbsPayer payer) {
        YDPayEvent ydPayEvent = new YDPayEvent();

        YDPayManager manager = YDPayManager.getInstance();
        ydPayEvent.itemId = manager.getItemId();
        ydPayEvent.itemType = manager.getItemType();
        ydPayEvent.payResult = result;
        ydPayEvent.payer = payer;

        EventBus.getDefault().postSticky(ydPayEvent);
    }


}
