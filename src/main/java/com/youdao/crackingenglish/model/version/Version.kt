package com.youdao.crackingenglish.model.version

/**
 * The latest app version for the version the app sent. update is one of the UpdateStatus codes;
 * any other value, such as 0 when the app is current, means there is nothing to update.
 */
class Version {
    var version: String? = null
    var update: Int = 0

    fun canUpdate(): Boolean = update in UpdateStatus.FORCE_UPDATE..UpdateStatus.ALLOW_NOT_UPDATE
}
