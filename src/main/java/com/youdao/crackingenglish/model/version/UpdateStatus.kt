/*
 * Integer codes for three update levels, from a forced update to one that may be skipped.
 */
package com.youdao.crackingenglish.model.version

object UpdateStatus {
    val FORCE_UPDATE = 1 //强制更新
    val RECOMMEND_UPDATE = 2 //建议更新
    val ALLOW_NOT_UPDATE = 3 //允许暂不更新
}
