/*
 * Turns an HTTP failure into a prompt to log in again. The exception is parsed into a
 * BaseResponse, and when the server flags that login is needed, an alert shows the server's error
 * message. Confirming the alert logs the user out and opens LoginActivity. The shared dialog field
 * keeps at most one prompt on screen. The dismiss listener clears it, so a later failure can show
 * the prompt again.
 */
package com.youdao.crackingenglish.common.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.login.LoginActivity
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.network.response.BaseResponse

object LoginChecker {
    var dialog: Dialog? = null
    fun checkLogin(context: Context, exception: Throwable) {

        val response = BaseResponse.createFromHttpException(exception)
        // Only responses flagged needLogin show the dialog, and only when none is showing. Other
        // errors, and exceptions yielding no response, are ignored.
        if (response != null && response.needLogin() && dialog?.isShowing != true) {
            // The dismiss listener resets the field to null, which lets the isShowing check above
            // allow a new prompt.
            dialog = CommonAlertDialogBuilder.create(context, "登录已失效", "需要重新登录。相关信息：\n" + response.errorMessage, null, DialogInterface.OnClickListener { dialog, which ->
                User.getInstance().logout()
                // FLAG_ACTIVITY_NEW_TASK allows the login screen to start even when context is not
                // an Activity.
                LoginActivity.startActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK)
            }, null, null, DialogInterface.OnDismissListener { dialog = null }, false)
                    .create()
            // show can throw, for example when the context's window is gone. The error is printed
            // and the field keeps the dialog that was never shown; its isShowing is false, so the
            // next call builds a new one.
            try {
                dialog?.show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}
