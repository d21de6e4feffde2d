/*
 * Shows a custom-layout hint dialog that closes itself after three seconds. The four-argument show
 * builds and shows the dialog inside an Observable and zips it with a three-second main-thread
 * timer; once both have emitted, the zip function dismisses the dialog. The shorter overloads fill
 * in the title and message from string resources and delegate to it.
 */
package com.youdao.crackingenglish.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.youdao.crackingenglish.R

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.internal.functions.Functions

import java.util.concurrent.TimeUnit

object RepeatHintDialog {

    @SuppressLint("CheckResult", "RxLeakedSubscription")
    fun show(context: Context, title: String, message: String, onDismissListener: DialogInterface.OnDismissListener?) {
        // The create block runs synchronously on the caller's thread when subscribe is called, so
        // the views are built and shown right away rather than on a scheduler.
        Observable
                .create(ObservableOnSubscribe<Dialog> { emitter ->
                    val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle)
                            .setCancelable(true)
                            .setOnDismissListener(onDismissListener)
                            .create()
                    val viewDialog = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_repeat_hint, null, false)
                    (viewDialog.findViewById<View>(android.R.id.title) as TextView)
                            .text = title
                    (viewDialog.findViewById<View>(android.R.id.message) as TextView)
                            .text = message
                    dialog.setView(viewDialog)
                    dialog.show()
                    // The emitter emits one dialog and never completes, so zip pairs this single
                    // item with the timer's single tick.
                    emitter.onNext(dialog)
                })
                .zipWith(
                        Observable.timer(3L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()),
                        BiFunction<Dialog, Long, Boolean> { dialog, _ ->
                            dialog.dismiss()
                            // The Boolean result is never used; the function exists only to call
                            // dismiss.
                            true
                        }
                )
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
    }

    fun show(context: Context, title: String, onDismissListener: DialogInterface.OnDismissListener?) {
        // The caller supplies the title, and the message comes from the repeat_hint_message
        // resource.
        val message = context.getString(R.string.repeat_hint_message)
        show(context, title, message, onDismissListener)
    }

    fun show(context: Context, onDismissListener: DialogInterface.OnDismissListener?) {
        // Both texts come from resources, with the title taken from repeat_hint_title_word.
        val title = context.getString(R.string.repeat_hint_title_word)
        val message = context.getString(R.string.repeat_hint_message)
        show(context, title, message, onDismissListener)
    }

}
