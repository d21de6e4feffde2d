/*
 * Opens the catalogue dialog when the bound view is clicked and stores it in the fragment's
 * catalogueDialog, so later clicks can see that it is already open. Unit taps and locked-level
 * taps go to their own listener classes. Locked-unit taps are handled inline by permission status:
 * BUYED shows an alert explaining that every exercise needs three stars before the next unit
 * opens, and any other status opens the purchase dialog.
 */
package com.youdao.crackingenglish.fragment

import android.view.View
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.dialog.CatalogueDialog
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.dialog.PurchaseDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.payment.PermissionStatus
import com.youdao.crackingenglish.model.unit.Level
import com.youdao.crackingenglish.model.unit.LevelUnit
import com.youdao.crackingenglish.model.unit.Unit

class CatalogueClickListener(private val fragment: MainFragment,
                                     private val data: List<LevelUnit>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        // Checked before building a new dialog, so a second tap while the catalogue is showing
        // does not stack another dialog on top.
        if (Utils.isFastClick() || fragment.catalogueDialog?.isShowing == true)
            return

        fragment.catalogueDialog = CatalogueDialog.show(activity,
                data,
                CatalogueUnitClickListener(fragment),
                CatalogueLockedLevelClickListener(fragment),
                object : CatalogueDialog.OnLockedUnitClickListener {
                    override fun onLockedUnitClick(view: View, unit: Unit, level: Level) {

                        when (LevelUnitManager.getPermissionStatus()) {
                            PermissionStatus.BUYED -> {
                                // The activity is read again at tap time, because the fragment may
                                // have detached after the dialog opened.
                                val act = fragment.activity ?: return
                                val builder = CommonAlertDialogBuilder.create(
                                        act,
                                        message = "每个练习都做到3颗星后，才能升级下一Unit")
                                // Showing is wrapped so that an exception from the alert is
                                // printed instead of crashing the tap handler.
                                try {
                                    builder.create().show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            else -> {
                                val actt = fragment.activity ?: return
                                PurchaseDialog.showPurchaseDialog(actt, PaymentClickListener(actt, fragment))
                            }
                        }

                    }
                })
    }
}
