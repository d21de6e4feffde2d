/*
 * Shows purchase-related alert dialogs for the current course. showPurchaseDialog reads the
 * permission status from LevelUnitManager and routes to one of three wrappers, each passing its
 * own title and message resources to the private show, which builds an AlertDialog with cancel and
 * confirm buttons. A separate entry point inflates a custom layout for a level that is not yet
 * online, where an agreement checkbox drives the buy button's enabled state and the text
 * highlights the maximum available level. Every dialog is shown at once, and an exception from
 * showing is printed rather than thrown.
 */
package com.youdao.crackingenglish.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.router.WebRouter
import com.youdao.crackingenglish.common.util.getColorResource
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.payment.PermissionStatus
import com.youdao.crackingenglish.model.user.User
import com.youdao.ydmaterial.utils.Utils

object PurchaseDialog {

    /**
     * show 购买对话框, 按 PermissionStatus 选择要显示的对话框
     */
    fun showPurchaseDialog(context: Context, onPositiveClick: DialogInterface.OnClickListener? = null) {
        // Any status other than the four listed falls into the empty else branch and nothing
        // appears; BUYED only shows a toast and never uses onPositiveClick.
        when (LevelUnitManager.getPermissionStatus()) {
            PermissionStatus.BUYED -> toast(R.string.you_had_buy_this_course)
            PermissionStatus.EXPIRED -> showExpiredDialog(context, onPositiveClick)
            PermissionStatus.NOT_BUY_OR_TRIAL -> showUnlockDialog(context, onPositiveClick)
            PermissionStatus.TRIAL -> showTrialDialog(context, onPositiveClick)
            else -> {
            }
        }
    }

    /**
     * show 解锁对话框, 一般 PermissionStatus.NOT_BUY_OR_TRIAL 时调用
     */
    fun showUnlockDialog(context: Context, onPositiveClick: DialogInterface.OnClickListener? = null): Dialog {
        // Each wrapper differs only in the title and message resources it passes, and returns the
        // dialog so the caller can dismiss it later.
        return show(context, onPositiveClick, R.string.course_is_lock_title, R.string.course_is_lock_content)
    }

    /**
     * show 试听对话框, 一般 PermissionStatus.TRIAL 时调用
     */
    fun showTrialDialog(context: Context, onPositiveClick: DialogInterface.OnClickListener? = null): Dialog {
        return show(context, onPositiveClick, R.string.course_is_on_trial_title, R.string.course_in_on_trail_content)
    }

    /**
     * show 过期对话框, 一般 PermissionStatus.EXPIRED 时调用
     */
    fun showExpiredDialog(context: Context, onPositiveClick: DialogInterface.OnClickListener? = null): Dialog {
        return show(context, onPositiveClick, R.string.course_is_expired_title, R.string.course_is_expired_content)
    }

    /**
     * show 对话框
     *
     * @param onPositiveClick 确定点击回调; 可空, 空回调中会打开购买页面链接
     */
    private fun show(
            context: Context,
            onPositiveClick: DialogInterface.OnClickListener? = null,
            title: Int,
            message: Int
    ): Dialog {
        // With no callback, confirm dismisses and opens the payment page through WebRouter; a
        // supplied callback replaces that behaviour entirely, so it must dismiss or navigate
        // itself if it needs to.
        val listener = if (onPositiveClick != null) onPositiveClick else DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            WebRouter.openPayment(context)
        }
        val dialog = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.confirm, listener)
                .create()
        // If show throws, the error is printed and the created dialog is still returned, just not
        // on screen.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * 当前级别未上线时的购买提示对话框
     */
    fun showLevelIsNotOnlineBuyAlert(context: Context, currentLevel: Int,
                                     onCancel: View.OnClickListener,
                                     onBuy: View.OnClickListener) {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_purchase_level_is_not_online, null)
        val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

        //取消
        view.findViewById<TextView>(R.id.cancel_view)
                .setOnClickListener {
                    // The dialog is dismissed before the caller's callback runs, so the callback
                    // sees it already closing.
                    dialog.dismiss()
                    onCancel.onClick(it)
                }

        //去购买
        view.findViewById<TextView>(R.id.buy_view)
                .setOnClickListener {
                    dialog.dismiss()
                    onBuy.onClick(it)
                }

        //协议
        view
            .findViewById<LinearLayout>(R.id.agree_container)
            .setOnClickListener {
                // A tap anywhere in the container flips the checkbox and copies its new state onto
                // the buy button; the button's starting enabled state comes from the layout, not
                // from this code.
                val checkBox = view.findViewById<CheckBox>(R.id.notice_agree)
                checkBox.isChecked = !checkBox.isChecked
                view.findViewById<TextView>(R.id.buy_view).isEnabled = checkBox.isChecked
            }

        //标题和级别
        val textView = view.findViewById<TextView>(R.id.user_name)
        // A null username becomes an empty string, so the format call always receives a value.
        textView.text = context.getString(R.string.notice_user, currentLevel,  User.getInstance().username ?: "")

        //内容,需要把特定内容高亮显示
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(context.getString(R.string.notice_content_start, currentLevel))
        // start and end bracket only the appended text, so the color covers just the max-level
        // part; for example, a 10-character first part followed by a 6-character append gives a
        // span from 10 to 16, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge
        // uncolored.
        val start = spannableStringBuilder.length
        spannableStringBuilder.append(context.getString(R.string.notice_content_start_highlight_append, LevelUnitManager.getMaxAvailableLevel()))
        val end = spannableStringBuilder.length
        spannableStringBuilder.setSpan(
                ForegroundColorSpan(R.color.notice_highlight_text_color.getColorResource())
                , start, end
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.findViewById<TextView>(R.id.notice_content_start).text = spannableStringBuilder

        // The background and padding changes follow show inside the same try, so a failure in show
        // skips them too.
        try {
            dialog.show()
            //设置背景为透明,用于显示背景
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //调整背景放置的范围
            val horizontalPadding = Utils.dip2px(context, 38f)
            // Only left and right padding are replaced with 38dp converted to pixels; top and
            // bottom keep the decor view's existing values.
            dialog.window.decorView.setPadding(horizontalPadding, dialog.window.decorView.paddingTop, horizontalPadding, dialog.window.decorView.paddingBottom)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
