/*
 * Copies the current user's id to the clipboard on a long press and toasts a confirmation; a null
 * or empty id copies fixed placeholder text instead.
 */
package com.youdao.crackingenglish.fragment

import android.content.Context
import android.text.ClipboardManager
import android.view.View

import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.model.user.User

object UserIdCopyLongClickListener : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val userId = User.getInstance().userId?.takeIf { it.isNotEmpty() } ?: "用户id为空"
        with(view.context) {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = userId
            "用户ID复制成功".toast()
        }
        // Returning false leaves the long click unconsumed.
        return false
    }

}
