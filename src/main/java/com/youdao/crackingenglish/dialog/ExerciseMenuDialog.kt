/*
 * Shows a bottom sheet inflated from dialog_exercise_menu with retry and save-and-exit entries and
 * returns the sheet. Each entry dismisses the sheet, then forwards the click to the caller's
 * listener.
 */
package com.youdao.crackingenglish.dialog

import android.app.Dialog
import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.youdao.crackingenglish.R

object ExerciseMenuDialog {
    fun showExerciseMenu(context: Context, retry: View.OnClickListener,
                         save: View.OnClickListener): Dialog {
        val dialog = BottomSheetDialog(context)
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_exercise_menu, null)
        layout.findViewById<TextView>(R.id.retry_button).setOnClickListener({
            // Dismissal runs before the caller's listener, which receives the tapped TextView as
            // its view.
            dialog.dismiss()
            retry.onClick(it)
        })
        layout.findViewById<TextView>(R.id.save_and_exit_button).setOnClickListener {
            dialog.dismiss()
            save.onClick(it)
        }
        dialog.setContentView(layout)
        // A failure to show is only printed, and the sheet is still returned.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }
}
