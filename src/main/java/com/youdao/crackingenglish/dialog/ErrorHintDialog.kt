/*
 * Shows a retry/skip prompt that cannot be cancelled. The first overload resolves the no-network
 * message and delegates to the second, which builds, shows and returns the dialog.
 */
package com.youdao.crackingenglish.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.youdao.crackingenglish.R

object ErrorHintDialog {
    fun show(context: Context, onPositiveClick: DialogInterface.OnClickListener,
                     onNegativeClick: DialogInterface.OnClickListener): Dialog {
        val message = context.getString(R.string.no_network_dialog_message)
        return show(context, message, onPositiveClick, onNegativeClick)
    }

    fun show(context: Context, message: String?, onPositiveClick: DialogInterface.OnClickListener,
                     onNegativeClick: DialogInterface.OnClickListener): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setCancelable(false)
                .setMessage(message)
                .create()

        // Buttons are attached to the already created dialog, before show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getText(R.string.retry),
                onPositiveClick)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.resources.getString(R.string.skip),
                onNegativeClick)
        // A failure to show is only printed, and the dialog is still returned, possibly unshown.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }
}
