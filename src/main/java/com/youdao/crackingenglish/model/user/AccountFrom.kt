/*
 * Lists where an account can come from and converts each value to and from a JSON string by its
 * enum name through the GsonEnum serialize and deserialize pair.
 */
package com.youdao.crackingenglish.model.user

import com.youdao.crackingenglish.common.gson.GsonEnum

enum class AccountFrom : GsonEnum<AccountFrom> {
    URS_TOKEN, URS_PHONE, WE_CHAT, QQ, WEIBO, UNKNOWN;

    companion object {
        /**
         * Matches the exact, case-sensitive name in declaration order, so "QQ" gives QQ while "qq"
         * or any other unmatched text gives UNKNOWN.
         */
        fun parse(name: String): AccountFrom {
            for (value in AccountFrom.values()) {
                if (value.name.equals(name)) {
                    return value
                }
            }
            return UNKNOWN
        }
    }

    override fun serialize() = name

    override fun deserialize(jsonEnum: String) = parse(jsonEnum)
}
