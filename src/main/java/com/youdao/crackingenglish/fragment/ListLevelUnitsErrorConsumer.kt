/*
 * Handles a failed level list load by showing the network error and passing the throwable to
 * LoginChecker on the main thread, when the activity is still attached. The stack trace is printed
 * at once on the calling thread.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.common.util.LoginChecker

import io.reactivex.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ListLevelUnitsErrorConsumer(private val fragment: MainFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        GlobalScope.launch(Dispatchers.Main) {
            fragment.showNetworkError()
            fragment.activity?.let { LoginChecker.checkLogin(it, e) }
        }
        e.printStackTrace()
    }
}
