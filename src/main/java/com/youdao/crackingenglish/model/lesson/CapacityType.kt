/*
 * Lists the ability categories a lesson can assess, each tied to a label resource id. It is read
 * from and written to JSON through GsonEnum by enum name, and can be passed between Android
 * components as a Parcelable.
 */
package com.youdao.crackingenglish.model.lesson

import android.os.Parcelable
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.gson.GsonEnum
import com.youdao.crackingenglish.common.util.getStringResource
import kotlinx.android.parcel.Parcelize

/**
 * 能力类型
 */
@Parcelize
enum class CapacityType(val value: Int) : GsonEnum<CapacityType>, Parcelable {

    /**
     * The constructor value is a string resource id for the label, not a code sent over JSON.
     */
    VOCABULARY(R.string.capacity_vocabulary),//词汇
    GRAMMAR(R.string.capacity_grammar),//语法
    PRONUNCIATION(R.string.capacity_pronunciation),//发音
    COMPREHENSION(R.string.capacity_comprehension),//理解
    EXPRESSION(R.string.capacity_expression),//表达
    LISTENING(R.string.capacity_listening),//听力
    UNKNOWN(R.string.capacity_unknown),//未知
    ;

    /**
     * Writes the enum name, which parse reads back.
     */
    override fun serialize(): String {
        return name
    }

    /**
     * A name that matches no constant comes back as UNKNOWN from parse.
     */
    override fun deserialize(jsonEnum: String): CapacityType {
        return try {
            parse(jsonEnum)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            UNKNOWN
        }

    }

    companion object {

        /**
         * Compares against the exact, case-sensitive constant name, so "grammar" gives UNKNOWN
         * rather than GRAMMAR.
         */
        fun parse(value: String): CapacityType {
            for (type in values()) {
                if (type.name == value)
                    return type
            }
            return UNKNOWN
        }
    }

    /**
     * Resolved again on every read by passing the resource id to getStringResource.
     */
    val describeText: String
        get() = value.getStringResource()
}
