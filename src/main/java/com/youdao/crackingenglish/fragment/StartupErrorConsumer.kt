/*
 * Handles a startup stream error. On the main thread the fragment shows its network error, then
 * the login checker inspects the error if the fragment is still attached.
 */
package com.youdao.crackingenglish.fragment

import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.youdao.crackingenglish.common.util.LoginChecker

class StartupErrorConsumer(private val fragment: MainFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        GlobalScope.launch(Dispatchers.Main) {
            fragment.showNetworkError()
            fragment.activity?.let {
                LoginChecker.checkLogin(it, t) }
        }
        // Printed at once on the calling thread, before the launched block runs.
        t.printStackTrace()
    }
}
