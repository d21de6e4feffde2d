/*
 * Opens a dialog where a URL can be typed, and when the go button is tapped, opens that URL in
 * WebActivity. Nothing happens if the fragment has no activity or the field is empty.
 */
package com.youdao.crackingenglish.fragment

import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.WebActivity

class WebTestClickListener(private val fragment: MainFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity = fragment.activity ?: return
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_test_webview, null)
        val urlView: EditText = dialogView.findViewById(R.id.url_view)

        val dialog = AlertDialog.Builder(activity).create()
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The content view is set after show(), because the dialog builds its own layout during
        // show and would replace any content set earlier.
        dialog.show()
        dialog.setContentView(dialogView, params)

        dialogView.findViewById<TextView>(R.id.go_test).setOnClickListener {
            dialog.dismiss()
            var url: String = urlView.text.toString()
            if (url.isNotEmpty()) {
                // Entered addresses without a scheme are opened over http
                if (Uri.parse(url).scheme == null) {
                    url = "http://$url"
                }

                WebActivity.startActivity(fragment.activity!!, url, "测试")
            }
        }
    }

}
