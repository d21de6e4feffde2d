/*
 * Contract for an enum that converts its constants to and from a JSON string.
 */
package com.youdao.crackingenglish.common.gson

interface GsonEnum<out E> {

    fun deserialize(jsonEnum: String): E
    fun serialize(): String
}
