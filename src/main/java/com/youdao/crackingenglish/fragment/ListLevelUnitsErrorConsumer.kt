package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.common.util.LoginChecker

import io.reactivex.functions.Consumer

import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

class ListLevelUnitsErrorConsumer(private val fragment: MainFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The view and login check run on the main thread. The stack trace prints on the calling
        // thread.
        launch(UI) {
            fragment.showNetworkError()
            fragment.activity?.let { LoginChecker.checkLogin(it, e) }
        }
        e.printStackTrace()
    }
}
