/*
 * Genders keyed by an integer code; serialize writes the code as a decimal string and deserialize
 * parses it back into a code before looking it up.
 */
package com.youdao.crackingenglish.model.user

import com.youdao.crackingenglish.common.gson.GsonEnum

enum class Gender(val value: Int) : GsonEnum<Gender> {
    MALE(1), FEMALE(2), UNKNOWN(0);

    companion object {
        /**
         * A code with no match falls through to UNKNOWN: 1 gives MALE, 2 gives FEMALE, and 0 or 5
         * both give UNKNOWN.
         */
        fun parse(value: Int): Gender {
            for (status in Gender.values()) {
                if (status.value == value) {
                    return status
                }
            }
            return UNKNOWN
        }
    }

    override fun serialize(): String {
        return value.toString() + ""
    }

    /**
     * Text that is not an integer, such as "male", throws NumberFormatException, which is printed
     * and turned into UNKNOWN instead of being rethrown.
     */
    override fun deserialize(jsonEnum: String): Gender {
        try {
            val value = Integer.parseInt(jsonEnum)
            return parse(value)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return UNKNOWN
    }
}
