package com.youdao.crackingenglish.model.payment

/**
 * Ordinals run opposite to value (BUYED has ordinal 0 and value 3), so compare by value.
 */
enum class PermissionStatus(val value: Int) {
    BUYED(3), // 已经购买
    EXPIRED(2), // 权限过期
    TRIAL(1), // 试用状态
    NOT_BUY_OR_TRIAL(0) // 未购买也未试用
}
