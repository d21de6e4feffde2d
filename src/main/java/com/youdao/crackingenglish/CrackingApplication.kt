/*
 * Application entry point that sets up the app's global services once per process. onCreate runs a
 * fixed sequence: it publishes the instance and runs dependency injection, then brings up
 * preferences and the Env agent, statistics, crash reporting, the native log and account adapters,
 * login and share configuration, log-server parameters, A/B test tagging, RxJava error handling,
 * the downloader and the grading engine. Later steps read state set by earlier ones, such as
 * Env.agent() and the static instance, so the order matters. getResources pins font scaling to 1.0
 * for the whole app, and the companion offers a one-shot flag helper backed by default shared
 * preferences.
 */
package com.youdao.crackingenglish

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Resources
import android.preference.PreferenceManager
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.ndk.CrashlyticsNdk
import com.liulishuo.okdownload.DownloadMonitor
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.youdao.YDAccountShareConfig
import com.youdao.commoninfo.Env
import com.youdao.commoninfo.info.YDAccountInfoManager
import com.youdao.commoninfo.info.YDCommonLogManager
import com.youdao.crackingenglish.common.NativeAdapter
import com.youdao.crackingenglish.common.Stats
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.grade.GradeEngineManager
import com.youdao.crackingenglish.di.AppInjector
import com.youdao.logstats.manager.YDLogTracker
import com.youdao.tools.PreferenceUtil
import com.youdao.ydaccount.login.YDLoginManager
import com.youdao.ydaccount.login.YDUserManager
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import io.fabric.sdk.android.Fabric
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject
import timber.log.Timber

class CrackingApplication : MultiDexApplication(), HasActivityInjector {

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Activity>

    override fun onCreate() {
        super.onCreate()
        // Set first because updateLogServerParams reads instance; before this point the companion
        // field is null.
        instance = this

        AppInjector.init(this)

        // Must come before Env.init, because its vendor argument comes from initVendor reading
        // PreferenceUtil.
        PreferenceUtil.init(this)

        Env.init(this, "crackingenglish", "crackingenglish.android", "xiaomi", initVendor())

        Stats.init(this)

        Fabric.with(this, Crashlytics(), CrashlyticsNdk())

        YDCommonLogManager.setYDLogInterface(NativeAdapter.logInterface)
        YDAccountInfoManager.setYdAccountInfo(NativeAdapter.accountInfo)

        // These calls read Env.agent() values, so they depend on Env.init above.
        initShareConfig()
        updateLogServerParams()
        initABtest()
        initLogcat()
        initRx()
        initDownloader()
        GradeEngineManager.getInstance().initGradeSdk(this, false)
    }

    /**
     * Returns the persisted vendor. On first launch it stores the default vendor string, so later
     * launches read the same value; an existing stored value is never overwritten.
     */
    fun initVendor(): String {
        var vendor = PreferenceUtil.getString("vendor", null)
        if (vendor == null) {
            vendor = "xiaomi"
            PreferenceUtil.putString("vendor", vendor)
        }
        return vendor
    }


    fun initABtest() {
        val config = YDLogTracker.getLogConfig()
        config.setABTest(Env.agent().abtest())
    }

    /**
     * Syncs the default log server's params with the current user: an empty or null id or name
     * removes its key, otherwise the key is set. For example, a logged-out user with an empty
     * userId has 'userid' dropped. If the server or its params are absent, nothing changes.
     */
    fun updateLogServerParams() {
        val config = YDLogTracker.getLogConfig()
        val name = "com.youdao.logstats.default_server"
        val server = config.servers[name]
        val params = server?.params
        if (params != null) {
            val userId = YDUserManager.getInstance(instance).userId
            if (TextUtils.isEmpty(userId)) {
                params.remove("userid")
            } else {
                params["userid"] = userId
            }
            val userName = YDUserManager.getInstance(instance).userName
            if (TextUtils.isEmpty(userName)) {
                params.remove("username")
            } else {
                params["username"] = userName
            }
        }
    }


    fun initShareConfig() {
        val builder = YDAccountShareConfig.Builder()
        builder.setAccountServer("https://accounts.example/login/acc/")
        //weibo
        builder.setWeiboAppKey(Consts.WEIBO_APP_KEY)
        builder.setWeiboScope(Consts.WEIBO_SCOPE)
        builder.setWeiboAcc(Consts.WEIBO_ACC)
        //qq
        builder.setQqAppId(Consts.QQ_APP_ID)
        builder.setQqScope(Consts.QQ_SCOPE)
        builder.setQqAcc(Consts.QQ_ACC)
        builder.setQqAppKey(Consts.QQ_APP_KEY)
        //wx
        builder.setWxAppId(Consts.WX_APP_ID)
        builder.setWxAppSecret(Consts.WX_APP_SECRET)
        builder.setWxAcc(Consts.WX_ACC)
        //ursRegist
        builder.setUrsRroduct(Consts.URS_PRODUCT)
        builder.setUrsServerPubkey(Consts.URS_SERVER_PUBKEY)
        builder.setUrsClientPrikey(Consts.URS_CLIENT_PRIKEY)
        YDAccountShareConfig.getInstance().config(builder)
        // Passes the Env agent's app and device details to the login manager, which requires
        // Env.init to have run.
        YDLoginManager.getInstance(this).setCommonInfo(
                Env.agent().version(),
                Env.agent().keyFrom(),
                Env.agent().model(),
                Env.agent().mid(),
                Env.agent().imei(),
                Env.agent().vendor(),
                Env.agent().screen(),
                Env.agent().abtest()
        )
    }


    private fun initLogcat() {
        Consts.logDebug
    }

    private fun initRx() {
        // Routes errors that RxJava cannot deliver to a subscriber to Timber instead of the
        // default handler.
        RxJavaPlugins.setErrorHandler { Timber.e(it) }
    }


    private fun initDownloader() {
        // Installs the process-wide OkDownload instance with a monitor that only logs each task's
        // start, resume from a breakpoint, restart from the beginning, and end, with the cause and
        // file.
        OkDownload.setSingletonInstance(
                OkDownload.Builder(this)
                        .monitor(object : DownloadMonitor {
                            override fun taskDownloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause?) {
                                Timber.d("taskDownloadFromBeginning: %s", task.toString())
                            }

                            override fun taskDownloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
                                Timber.d("taskDownloadFromBreakpoint: %s", task.toString())
                            }

                            override fun taskStart(task: DownloadTask?) {
                                Timber.d("taskStart: %s", task?.toString())
                            }

                            override fun taskEnd(task: DownloadTask?, cause: EndCause?, realCause: java.lang.Exception?) {
                                Timber.d("taskEnd: %s, cause: %s, realCause: %s, file: %s",
                                        task?.toString(),
                                        cause?.name,
                                        realCause?.message,
                                        task?.file)
                            }
                        })
                        .build()
        )
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // Forces a font scale of 1.0 so the user's system font size does not resize app text; the
        // configuration is updated only when the scale differs.
        if (res.configuration.fontScale != 1.0f) {
            res.configuration.fontScale = 1.0f
            res.updateConfiguration(res.configuration, res.displayMetrics)
        }
        return res
    }

    override fun activityInjector(): AndroidInjector<Activity>? {
        return null
    }

    companion object {

        /**
         * Null until onCreate runs; only the application itself can assign it.
         */
        var instance: CrackingApplication? = null
            private set

        /**
         * Returns true the first time an event key is checked and stores false. For example,
         * isFirstTime("guide") is true once and false on every later call. It needs Env to be
         * initialized for its context.
         */
        fun isFirstTime(event: String): Boolean {
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Env.context())
            val first = sharedPreferences.getBoolean(event, true)
            if (first) {
                sharedPreferences.edit().putBoolean(event, false).apply()
            }
            return first
        }
    }

}
