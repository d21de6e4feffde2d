/*
 * Adds a data-binding object for the content view. Every setContentView overload routes through
 * the View-based path, which binds the view after it is installed.
 */
package com.youdao.crackingenglish.activity.base

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Databinding activity
 *
 * @param T the binding type of the content view
 */
abstract class BaseBindingActivity<T : ViewDataBinding> : GradableActivity() {
    /**
     * Available only after some setContentView overload has run.
     */
    protected lateinit var binding: T

    override fun setContentView(layoutResID: Int) {
        // Inflated with a null parent and routed through the View overload, so the binding is
        // created there too.
        val contentView = LayoutInflater.from(this).inflate(layoutResID, null)
        setContentView(contentView)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)

        initDataBinding(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)

        initDataBinding(view)
    }

    private fun initDataBinding(rootView: View) {
        binding = DataBindingUtil.bind<T>(rootView)!!
    }
}
