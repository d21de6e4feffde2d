/*
 * Payment button handler for the purchase dialog: it opens the payment page through WebRouter. It
 * then dismisses the clicked dialog and the fragment's catalogue dialog, if one is shown.
 */
package com.youdao.crackingenglish.fragment

import android.content.DialogInterface
import android.support.v4.app.FragmentActivity

import com.youdao.crackingenglish.common.router.WebRouter

class PaymentClickListener(
        private val activity: FragmentActivity,
        private val fragment: MainFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        WebRouter.openPayment(activity)
        di.dismiss()
        fragment.catalogueDialog?.dismiss()
    }
}
