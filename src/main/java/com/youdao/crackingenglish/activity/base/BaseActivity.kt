/*
 * Common base for the app's screens. onCreate inflates the subclass layout into rootView and hooks
 * up an optional toolbar and up button. It also sets the status bar mode from the theme's primary
 * text color. onResume and onPause bracket usage time through UseTimeUtil, and subscriptions
 * registered with addAutoDispose are cleared in onDestroy. getResources pins the font scale to 1
 * so layouts ignore the system font size.
 */
package com.youdao.crackingenglish.activity.base

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import com.jaeger.library.StatusBarUtil
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.util.UseTimeUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate before setupStatusBar runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var rootView: View
    private val autoDisposable = CompositeDisposable()

    abstract @LayoutRes
    fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with a null parent, then passed to setContentView, so subclasses overriding the
        // View overload see this exact view.
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null)
        setContentView(rootView)
        val toolbar = findViewById<View>(R.id.toolbar) as? Toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setHomeButtonEnabled(true)
            toolbar.setNavigationOnClickListener { onNavigateUpClicked() }
        }
        // Layouts without a toolbar can still offer navigation through a view with this id; absent
        // views are skipped.
        findViewById<View>(R.id.navigateUpButton)?.setOnClickListener { onNavigateUpClicked() }
        assert(Consts.developMode || toolbar != null, { "Toolbar maybe not visible" })
        setupStatusBar()
    }

    override fun onResume() {
        super.onResume()
        // Paired with endUse in onPause so each visible period is timed once.
        UseTimeUtil.startUse()
        assert(Consts.developMode || supportActionBar == null || supportActionBar!!.isShowing, { "ActionBar maybe not visible" })
    }

    open fun setupStatusBar() {
        // The TypedArray must be recycled after reading; white is the fallback when the theme
        // lacks the attribute.
        val typedArray = theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        val textColorPrimary = typedArray.getColor(0, Color.WHITE)
        typedArray.recycle()
        rootView.fitsSystemWindows = true
        val dark = isDarkColor(textColorPrimary)
        if (dark) {
            StatusBarUtil.setDarkMode(this)
        } else {
            StatusBarUtil.setLightMode(this)
        }
    }

    /**
     * Weighted channel sum compared with 192. Example: pure white gives 255*(0.299+0.578+0.114) ≈
     * 252.7, not dark; black gives 0, dark.
     */
    private fun isDarkColor(textColorPrimary: Int): Boolean {
        return Color.red(textColorPrimary) * 0.299 + Color.green(textColorPrimary) * 0.578 + Color.blue(textColorPrimary) * 0.114 < 192
    }

    override fun onPause() {
        super.onPause()
        UseTimeUtil.endUse()
    }

    override fun onDestroy() {
        super.onDestroy()
        assert(Consts.developMode || autoDisposable.isDisposed, { "IF could not use auto dispose maybe should override onDestory(rxjava dispose)" })
        // clear disposes every registered subscription but leaves the container reusable.
        autoDisposable.clear()
    }

    fun addAutoDispose(disposable: Disposable) {
        autoDisposable.add(disposable)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    open fun onNavigateUpClicked() {
        onBackPressed()
    }

    /**
     * Each call resets a non-default font scale to 1 on the shared configuration before returning
     * it, so text sizes stay fixed whatever the system setting.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources.configuration.fontScale != 1f) {
            val configuration = resources.configuration
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }
}
