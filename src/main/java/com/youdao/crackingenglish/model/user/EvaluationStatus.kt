/*
 * Evaluation states, each carrying a string value; serialize writes that value and deserialize
 * maps it back through parse, so any state the code does not know reads in as UNKNOWN.
 */
package com.youdao.crackingenglish.model.user

import com.youdao.crackingenglish.common.gson.GsonEnum

enum class EvaluationStatus(val value: String) : GsonEnum<EvaluationStatus> {
    PENDING("PENDING"), WARMUP("WARMUP"), ONGOING("ONGOING"),
    FINISHED("FINISHED"), SKIP("SKIP"), UNKNOWN("UNKNOWN");

    companion object {
        /**
         * The match is exact, so "FINISHED" returns FINISHED, while "finished" or any other text
         * returns UNKNOWN.
         */
        fun parse(value: String): EvaluationStatus {
            for (status in EvaluationStatus.values()) {
                if (status.value.equals(value)) {
                    return status
                }
            }
            return UNKNOWN
        }
    }

    override fun serialize() = value

    override fun deserialize(jsonEnum: String) = parse(jsonEnum)
}
