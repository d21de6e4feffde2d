/*
 * Asks the server whether the installed version can be updated and, if so, shows an alert that
 * sends the user to the app market page. checkUpdate reads the package versionName, passes it to
 * EnvApiService.getLatest on the io scheduler and handles the reply on the main thread. The update
 * status picks the title, the message and whether a cancel text is given. A failed request, a
 * failed show or a missing package entry leads to no prompt, only a printed trace or nothing.
 */
package com.youdao.crackingenglish.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.model.version.UpdateStatus
import com.youdao.crackingenglish.network.api.EnvApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UpdateDialog {
    fun checkUpdate(context: Context) {
        try {
            val packageName = context.applicationContext.packageName
            // Read through the application context; flag 0 requests no extra package details.
            var version = context.applicationContext.packageManager.getPackageInfo(
                    packageName, 0
            ).versionName
            // The error callback is empty, so a failed request ends without any message.
            ApiServiceProviders.of().get(EnvApiService::class.java).getLatest(version)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Nothing is shown unless the response is OK and canUpdate is true.
                        if (it.isOk() && it.latestVersion.canUpdate()) {
                            val message: String
                            val isShowCancel: Boolean
                            val challengeTitle: String

                            // A forced update passes null as the cancel text to the builder below.
                            if (it.latestVersion.update == UpdateStatus.FORCE_UPDATE) {
                                message = "为了您的体验，需要升级才能使用"
                                isShowCancel = false
                                challengeTitle = "重要更新"
                            } else {
                                // Any non-forced status other than RECOMMEND_UPDATE gets the
                                // lighter message; both of these keep the cancel text.
                                message = if (it.latestVersion.update == UpdateStatus.RECOMMEND_UPDATE) {
                                    "为了您的体验，建议您进行升级"
                                } else {
                                    "升级更好用哦！"
                                }
                                isShowCancel = true
                                challengeTitle = "发现新版本"
                            }

                            // Dismisses first, then opens the market details page with an
                            // ACTION_VIEW intent; if no activity handles it, startActivity throws
                            // and the toast reports the failure.
                            val listener = DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                try {
                                    val uri = Uri.parse("market://details?id=com.youdao.crackingenglish")
                                    val it = Intent(Intent.ACTION_VIEW, uri)
                                    context.startActivity(it)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    toast("打开应用市场失败")
                                }
                            }
                            val builder = CommonAlertDialogBuilder.create(context, challengeTitle,
                                    message, "现在升级", listener,
                                    if (isShowCancel) context.getString(R.string.cancel) else null)
                            val dialog = builder.create()
                            // An exception from show is printed and swallowed, so the check simply
                            // ends without a prompt.
                            try {
                                dialog.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    },
                            { })
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}
