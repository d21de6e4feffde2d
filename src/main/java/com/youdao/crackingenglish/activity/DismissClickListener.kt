/*
 * Shared dialog button listener that only closes the dialog it was clicked on.
 */
package com.youdao.crackingenglish.activity

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
