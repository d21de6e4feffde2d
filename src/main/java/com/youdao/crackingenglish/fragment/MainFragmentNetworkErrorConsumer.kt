/*
 * Reacts to a failed request by showing the fragment's network error on the main thread and, when
 * an activity is attached, passing the error to LoginChecker there.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.common.util.LoginChecker

import io.reactivex.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainFragmentNetworkErrorConsumer(private val fragment: MainFragment) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        GlobalScope.launch(Dispatchers.Main) {
            fragment.showNetworkError()
            fragment.activity?.let { LoginChecker.checkLogin(it, e) }
        }
        e.printStackTrace()
    }

}
