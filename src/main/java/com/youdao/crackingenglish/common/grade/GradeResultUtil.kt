/*
 * Declares a singleton object with no members and no behaviour.
 */
package com.youdao.crackingenglish.common.grade

object GradeResultUtil
