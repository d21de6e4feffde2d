package com.youdao.crackingenglish.fragment

import io.reactivex.functions.Consumer
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import com.youdao.crackingenglish.common.util.LoginChecker

private class StartupErrorConsumer<T>(private val fragment: MainFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Views are touched only inside the UI coroutine; the stack trace below prints before it
        // runs.
        launch(UI) {
            fragment.showNetworkError()
            fragment.activity?.let {
                LoginChecker.checkLogin(it, t) }
        }
        t.printStackTrace()
    }
}
