/*
 * Main screen activity. On creation it looks up the fragment hosted at main_fragment and starts an
 * update check. A back press goes first to that fragment when it is a BaseFragment, and falls
 * through to the default handling only if the fragment does not consume it.
 */
package com.youdao.crackingenglish

import android.os.Bundle
import android.support.v4.app.Fragment
import com.youdao.crackingenglish.activity.base.BaseActivity
import com.youdao.crackingenglish.dialog.UpdateDialog
import com.youdao.crackingenglish.fragment.base.BaseFragment

class MainActivity : BaseActivity() {

    private var mainFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainFragment = supportFragmentManager.findFragmentById(R.id.main_fragment)
        UpdateDialog.checkUpdate(this)
    }

    override fun onBackPressed() {
        if (mainFragment == null || mainFragment !is BaseFragment || !(mainFragment as BaseFragment).onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun getLayoutId() = R.layout.activity_main
}
