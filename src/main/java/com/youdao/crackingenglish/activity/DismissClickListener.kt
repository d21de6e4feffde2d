package com.youdao.crackingenglish.activity

import android.content.DialogInterface

/**
 * Stateless, so one shared instance can close any dialog.
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
