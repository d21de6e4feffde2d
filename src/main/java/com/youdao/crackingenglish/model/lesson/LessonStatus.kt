/*
 * Lesson progress states, read from and written to JSON through GsonEnum using each constant's
 * string value. Any string the client does not recognise falls back to UNKNOWN.
 */
package com.youdao.crackingenglish.model.lesson

import com.youdao.crackingenglish.common.gson.GsonEnum

/**
 * 课程状态
 */
enum class LessonStatus(val value: String): GsonEnum<LessonStatus> {
    LOCKED("LOCKED"), //锁
    UNLOCKED("UNLOCKED"), //解锁
    FINISHED("FINISHED"), //完成
    UNKNOWN("UNKNOWN"),// 未知,服务器未下发时状态
    ;


    override fun serialize(): String {
        return value
    }

    override fun deserialize(jsonEnum: String): LessonStatus {
        return parse(jsonEnum)
    }

    companion object {

        /**
         * An exact, case-sensitive match on value. Any other string, such as "locked", gives
         * UNKNOWN rather than an exception.
         */
        fun parse(value: String): LessonStatus {
            for (status in LessonStatus.values()) {
                if (status.value == value) {
                    return status
                }
            }
            return UNKNOWN
        }
    }
}
