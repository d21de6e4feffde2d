/*
 * Reacts to a tap on a locked level in the catalogue dialog, choosing the response from the
 * current permission status in LevelUnitManager. Users who have not bought, are on trial or have
 * expired get the purchase dialog, whose button is handled by a PaymentClickListener bound to the
 * same fragment. Buyers get a fixed alert for an online level and a toast for a level that is not
 * online yet. Any other status does nothing.
 */
package com.youdao.crackingenglish.fragment

import android.view.View

import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.dialog.CatalogueDialog
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.dialog.PurchaseDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.payment.PermissionStatus
import com.youdao.crackingenglish.model.unit.Level

class CatalogueLockedLevelClickListener(private val fragment: MainFragment) : CatalogueDialog.OnLockedLevelClickListener {
    override fun onLockedLevelClick(view: View, level: Level) {
        when (LevelUnitManager.getPermissionStatus()) {
            PermissionStatus.NOT_BUY_OR_TRIAL, PermissionStatus.TRIAL, PermissionStatus.EXPIRED -> {
                // The activity is null once the fragment is detached, and in that case no dialog
                // is shown.
                fragment.activity?.let {
                    PurchaseDialog.showPurchaseDialog(it, PaymentClickListener(it, fragment))
                }
            }
            PermissionStatus.BUYED -> {
                if (level.isOnline) {
                    fragment.activity?.let {
                        val builder = CommonAlertDialogBuilder.create(
                                it,
                                message = "每个练习都做到3颗星，并完成Level Test后，升级下一Level"
                        )
                        // An exception thrown while showing the alert is printed rather than
                        // passed on, so the tap never crashes the app.
                        try {
                            builder.create().show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    toast("课程还没开始哦，请耐心等候~")
                }
            }
            else -> {
            }
        }
    }
}
