/*
 * Extension functions that read a JsonElement as a given type, returning null for elements of the
 * wrong kind instead of throwing.
 */
package com.youdao.crackingenglish.common.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

fun JsonElement.asIntOrNull(): Int? {
    // JsonNull, arrays and objects are not JsonPrimitive, so they give null. A primitive string
    // such as "abc" still reaches asInt, and Gson throws NumberFormatException.
    return if (this is JsonPrimitive) {
        this.asInt
    } else {
        null
    }
}

fun JsonElement.asLongOrNull(): Long? {
    return if (this is JsonPrimitive) {
        this.asLong
    } else {
        null
    }
}

fun JsonElement.asStringOrNull(): String? {
    return if (this is JsonPrimitive) {
        this.asString
    } else {
        null
    }
}

fun JsonElement.asDoubleOrNull(): Double? {
    return if (this is JsonPrimitive) {
        this.asDouble
    } else {
        null
    }
}

fun JsonElement.asFloatOrNull(): Float? {
    return if (this is JsonPrimitive) {
        this.asFloat
    } else {
        null
    }
}

fun JsonElement.asShortOrNull(): Short? {
    return if (this is JsonPrimitive) {
        this.asShort
    } else {
        null
    }
}

fun JsonElement.asJsonObjectOrNull(): JsonObject? {
    // Uses Gson's isJsonObject test, so JsonNull and primitives give null.
    return if (this.isJsonObject) {
        this.asJsonObject
    } else {
        null
    }
}

fun JsonElement.asJsonArrayOrNull(): JsonArray? {
    return if (this.isJsonArray) {
        this.asJsonArray
    } else {
        null
    }
}
