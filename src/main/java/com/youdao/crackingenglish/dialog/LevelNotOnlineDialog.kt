/*
 * Singleton offering two entry points that take a context plus click or dismiss listeners, in the
 * same style as the other dialog helpers.
 */
package com.youdao.crackingenglish.dialog

import android.content.Context
import android.content.DialogInterface

object LevelNotOnlineDialog {
    // Shows nothing at present
    fun showBuyDialog(context: Context, onCancel: DialogInterface.OnClickListener,
                      onBuy: DialogInterface.OnClickListener) {
    }

    // Shows nothing at present
    fun showHintDialog(context: Context, onDismissListener: DialogInterface.OnDismissListener) {
    }
}
