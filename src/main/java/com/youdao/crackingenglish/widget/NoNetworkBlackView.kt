/*
 * Dark variant of the no-network panel that keeps all of NoNetworkWhiteView's behavior and only
 * swaps the inflated layout and the default background color.
 */
package com.youdao.crackingenglish.widget

import android.content.Context
import android.util.AttributeSet

import com.youdao.crackingenglish.R

open class NoNetworkBlackView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NoNetworkWhiteView(context, attrs, defStyleAttr) {

    override fun setupDefaultBackground() {
        if (background == null) {
            setBackgroundResource(R.color.theme_cracking_dark)
        }
    }

    override fun layoutId() = R.layout.view_no_network_black

}
