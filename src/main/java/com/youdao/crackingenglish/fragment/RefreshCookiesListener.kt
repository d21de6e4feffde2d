/*
 * On a successful cookie refresh, stores the current time in milliseconds under
 * "refresh_cookies_time". The response text is unused, and an error leaves the stored time
 * unchanged.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.tools.PreferenceUtil
import com.youdao.ydaccount.internet.LoginException
import com.youdao.ydaccount.login.YDLoginManager

class RefreshCookiesListener : YDLoginManager.NetworkListener<String> {

    override fun onSuccess(jsonString: String) {
        PreferenceUtil.putLong("refresh_cookies_time", System.currentTimeMillis())
    }

    override fun onError(e: LoginException) {

    }

}
