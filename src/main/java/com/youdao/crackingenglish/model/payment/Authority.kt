/*
 * Holds a user's entitlement window for a product type; isExpired compares serviceEndTime with the
 * current clock.
 */
package com.youdao.crackingenglish.model.payment

data class Authority(val userId: String, val productType: String, val permanent: Boolean, val continuous: Boolean,
                     val serviceStartTime: Long, val serviceEndTime: Long) {

    val isExpired: Boolean
        get() = System.currentTimeMillis() > serviceEndTime
}
