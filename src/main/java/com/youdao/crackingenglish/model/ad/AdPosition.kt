/*
 * Holds one ad slot's display text, link, icon, platform and time window, and converts it into
 * share data.
 */
package com.youdao.crackingenglish.model.ad

import com.youdao.crackingenglish.model.share.ShareInfo

data class AdPosition(
        val name: String?,
        val title: String?,
        val description: String?,
        val link: String?,
        val icon: String?,
        val platform: String?,
        val startTime: Long,
        val endTime: Long
) {

    fun toShareInfo(): ShareInfo {
        // The icon passes through only when it begins with "http", so a null icon or any other
        // value such as a relative path reaches ShareInfo as null.
        return ShareInfo(icon?.takeIf { icon.startsWith("http") }, link, title, description)
    }
}
