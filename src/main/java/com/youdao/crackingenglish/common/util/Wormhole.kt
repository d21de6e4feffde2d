/*
 * Shorthand extensions that fetch resources and show toasts through the app-wide Env context, plus
 * a per-view cache for child view lookups.
 */
package com.youdao.crackingenglish.common.util

import android.content.Context
import android.util.SparseArray
import android.view.View
import com.youdao.commoninfo.Env
import com.youdao.tools.Toaster

fun Int.getStringResource() = Env.context().getString(this)

fun Int.getColorResource() = Env.context().resources.getColor(this)

fun toast(string: String) = Toaster.showMsg(Env.context(), string)
fun toast(res: Int) = Toaster.showMsgShort(Env.context(), res)
/**
 * JvmName prevents a JVM signature clash with toast(String), since both compile to a static method
 * taking one String.
 */
@JvmName("toastThis") fun String.toast() = toast(this)

fun toastLong(string: String) = Toaster.showMsgLong(Env.context(), string)
fun toastLong(res: Int) = Toaster.showMsgLong(Env.context(), res)

inline fun <reified T : View> View.findViewByViewHolder(viewId: Int): T {
    @Suppress("UNCHECKED_CAST")
    val map = tag  as? SparseArray<View> ?: SparseArray<View>()
    tag = map

    var view = map[viewId]
    if (view == null) {
        view = findViewById<View>(viewId)
        // An id that is not found stores null, so the search repeats on the next call, and the
        // cast below fails for a non-null T.
        map.put(viewId, view)
    }

    return view as T
}
