/*
 * Lists an order's lifecycle states, each tied to a display string resource, and converts them to
 * and from JSON by constant name through the GsonEnum hooks.
 */
package com.youdao.crackingenglish.model.payment

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonEnum

/**
 * value holds a string resource id, not the number sent in JSON.
 */
enum class OrderStatus(val value: Int) : GsonEnum<OrderStatus> {
    NEW(R.string.order_status_new),
    PAYING(R.string.order_status_paying),
    PAYED(R.string.order_status_payed),
    CANCELED(R.string.order_status_canceled),
    AUTO_CANCELED(R.string.order_status_auto_canceled),
    APPLY_RETURN(R.string.order_status_apply_return),
    RETURNED(R.string.order_status_returned),
    UNKNOWN(R.string.order_status_returned);

    override fun serialize(): String {
        return name
    }

    override fun deserialize(jsonEnum: String): OrderStatus {
        return OrderStatus.parse(jsonEnum)
    }

    companion object {
        /**
         * A linear scan with an exact, case-sensitive name match, so an unrecognised name becomes
         * UNKNOWN instead of throwing.
         */
        fun parse(value: String): OrderStatus {
            for (status in OrderStatus.values()) {
                if (status.name == value) {
                    return status
                }
            }
            return UNKNOWN
        }
    }

}
