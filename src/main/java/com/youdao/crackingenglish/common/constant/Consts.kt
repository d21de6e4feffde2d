package com.youdao.crackingenglish.common.constant

import android.os.Build
import com.youdao.crackingenglish.BuildConfig
import timber.log.Timber

/**
 * App-wide switches, values and the keys of the outside services. Plain vals, so Java reads them
 * through Consts.INSTANCE.getX(). The keys are placeholders: no outside service accepts them.
 */
object Consts {

    val developMode: Boolean = BuildConfig.DEBUG

    /**
     * The first read plants Timber's debug tree when it is on, so logs reach logcat.
     */
    val logDebug: Boolean by lazy {
        developMode.also { if (it) Timber.plant(Timber.DebugTree()) }
    }

    /**
     * Selects an api service's @Options testUrl instead of its baseUrl.
     */
    val urlDebug: Boolean = developMode

    val FAKE: Boolean = false

    val APP_UA: String = "crackingenglish/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})"

    val JSBRIDGE_UA: String = "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Mobile Safari/537.36 $APP_UA"

    /**
     * The id the placement and level evaluations store their results under.
     */
    val EVALUATION_EXERCISE_ID: String = "evaluation"

    val SHORT_ANIM_DURATION: Long = 200L

    /**
     * Milliseconds of silence from the start before a recording is given up (vad_bos).
     */
    val DEFAULT_RECORD_SILENCE_TIME: Long = 5000L

    /**
     * Milliseconds of silence after speech before a recording ends (vad_eos).
     */
    val DEFAULT_RECORD_WAIT_TIME: Long = 2000L

    val WEIBO_APP_KEY: String = "YOUR_WEIBO_APP_KEY"
    val WEIBO_SCOPE: String = "all"
    val WEIBO_ACC: String = "tsina"

    val QQ_APP_ID: String = "YOUR_QQ_APP_ID"
    val QQ_SCOPE: String = "all"
    val QQ_ACC: String = "qq"
    val QQ_APP_KEY: String = "YOUR_QQ_APP_KEY"

    val WX_APP_ID: String = "YOUR_WX_APP_ID"
    val WX_APP_SECRET: String = "YOUR_WX_APP_SECRET"
    val WX_ACC: String = "weixin"

    val URS_PRODUCT: String = "YOUR_URS_PRODUCT"
    val URS_SERVER_PUBKEY: String = "YOUR_URS_SERVER_PUBKEY"
    val URS_CLIENT_PRIKEY: String = "YOUR_URS_CLIENT_PRIKEY"
}
