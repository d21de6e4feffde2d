package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.LoginChecker
import io.reactivex.functions.Consumer
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

internal class UpdateUserPlanErrorConsumer(private val activity: ExerciseActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Posts the login check to the UI thread; the trace prints immediately.
        launch(UI) { LoginChecker.checkLogin(activity, e) }
        e.printStackTrace()
    }
}
