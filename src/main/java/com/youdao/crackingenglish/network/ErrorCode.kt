/*
 * Compile-time integer constants for server error codes about users, products, orders and login.
 */
package com.youdao.crackingenglish.network

object ErrorCode {
    const val USER_NOT_FOUND = 4001
    const val PRODUCT_NOT_EXISTED = 4008
    const val HAS_UN_PAYED_ORDER = 4101
    const val HAS_PAYED_ORDER = 4102
    const val HAS_CONTINUOUS_ORDER = 4103

    const val NOT_LOGIN = 2002
}
