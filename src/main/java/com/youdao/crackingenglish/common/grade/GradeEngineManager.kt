package com.youdao.crackingenglish.common.grade

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.youdao.tools.Toaster
import timber.log.Timber

/**
 * Readies the speech grading engine once per process. Recording waits until isGradeSdkInited().
 */
class GradeEngineManager private constructor() {

    /**
     * The grading SDK needs no start call of its own: the engine is ready once this has run.
     * With showResult the outcome is toasted, so the user knows when to record again.
     */
    fun initGradeSdk(context: Context, showResult: Boolean) {
        if (inited) {
            return
        }
        inited = true
        Timber.d("grade engine: ready")
        if (showResult) {
            val appContext = context.applicationContext
            mainHandler.post { Toaster.showMsgShort(appContext, "评分引擎已就绪") }
        }
    }

    companion object {
        @Volatile
        private var inited = false

        private val instance = GradeEngineManager()

        private val mainHandler = Handler(Looper.getMainLooper())

        fun getInstance(): GradeEngineManager = instance

        fun isGradeSdkInited(): Boolean = inited

        fun showToastShort(context: Context, res: Int) = Toaster.showMsgShort(context, res)

        fun showToastLong(context: Context, res: Int) = Toaster.showMsgLong(context, res)
    }
}
