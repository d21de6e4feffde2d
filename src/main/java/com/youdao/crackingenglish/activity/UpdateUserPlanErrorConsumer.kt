package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.LoginChecker
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UpdateUserPlanErrorConsumer(private val activity: ExerciseActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Posts the login check to the UI thread; the trace prints immediately.
        GlobalScope.launch(Dispatchers.Main) { LoginChecker.checkLogin(activity, e) }
        e.printStackTrace()
    }
}
