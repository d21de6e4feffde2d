/*
 * Reflection helpers that reach a GsonEnum's constants through the enum class's static values()
 * method. create parses a JSON string by calling deserialize on the first constant, so that
 * constant acts as the parser for the whole type.
 */
package com.youdao.crackingenglish.common.gson

import java.lang.reflect.InvocationTargetException

object GsonEnumCreator {

    fun <T : GsonEnum<*>> create(ownClass: Class<T>, json: String): T? {
        try {
            // The safe call makes create return null whenever getFirstGsonEnum returns null.
            return getFirstGsonEnum(ownClass)?.deserialize(json) as T?
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return null
    }

    fun <T : GsonEnum<*>> getFirstGsonEnum(ownClass: Class<T>): T? {
        try {
            // values() is static, so it is invoked with a null receiver. A class without it throws
            // NoSuchMethodException, which is caught below and gives null.
            val values = ownClass.getMethod("values").invoke(null) as Array<GsonEnum<*>>

            // An enum with no constants throws ArrayIndexOutOfBoundsException here, and none of
            // the catches below handle it.
            return values[0] as T
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return null
    }
}
