/*
 * Builds a preconfigured AlertDialog.Builder for the other dialog helpers, which call show() on
 * the result. A button is added only when its text or its click handler is given. The missing half
 * is filled with a default label or a dismiss-only handler. When neither button is requested, a
 * lone confirm button is still added.
 */
package com.youdao.crackingenglish.dialog

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.getStringResource

object CommonAlertDialogBuilder {
    fun create(
        context: Context,
        title: String? = null,
        message: String? = null,
        positiveText: String? = null,
        positiveClick: DialogInterface.OnClickListener? = null,
        negativeText: String? = null,
        negativeClick: DialogInterface.OnClickListener? = null,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        cancelable: Boolean = true): AlertDialog.Builder {
        var builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setOnCancelListener(DialogInterface::dismiss)

        var buttonInited = false

        // Either argument alone creates the button. For example, text "继续测试" with a null click
        // gives that label plus a handler that only dismisses, while a click with null text gets
        // the confirm string.
        if (positiveText != null || positiveClick != null) {
            builder.setPositiveButton(positiveText ?: R.string.confirm.getStringResource(),
                    positiveClick ?: DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
            buttonInited = true
        }

        if (negativeText != null || negativeClick != null) {
            builder.setNegativeButton(negativeText ?: R.string.cancel.getStringResource(),
                    negativeClick ?: DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
            buttonInited = true
        }

        // Without any button the dialog still gets a confirm button that dismisses it
        if (!buttonInited) {
            builder.setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
        }
        // The builder is returned unshown, so callers can still adjust it before calling show().
        return builder
    }
}
