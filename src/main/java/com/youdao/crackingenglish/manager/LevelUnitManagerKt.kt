@file:JvmName("LevelUnitManagerKt")

package com.youdao.crackingenglish.manager

import com.youdao.crackingenglish.model.user.UserPlan

/**
 * Any earlier level can be tested, but the current level only when the plan flags evaluation as
 * needed.
 */
fun UserPlan.canTest(forLevel: Int): Boolean {
    return forLevel < curLevel || (forLevel == curLevel && isNeedLevelEvaluation)
}
