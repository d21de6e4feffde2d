@file:JvmName("ExerciseResultKt")

package com.youdao.crackingenglish.db.entity

/**
 * Grades ascend from UNPASS to GOOD. -1 marks an unknown result, not a grade.
 */
const val RESULT_TYPE_UNKOWN = -1
const val RESULT_TYPE_UNPASS = 0
const val RESULT_TYPE_PASS = 1
const val RESULT_TYPE_GOOD = 2
