package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.toast
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UpdateUserPlanErrorConsumer(private val activity: ExerciseActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Posts the login check, the toast and the finish to the UI thread; the trace prints immediately.
        GlobalScope.launch(Dispatchers.Main) {
            LoginChecker.checkLogin(activity, e)
            toast(e.message ?: "")
            activity.finish()
        }
        e.printStackTrace()
    }
}
