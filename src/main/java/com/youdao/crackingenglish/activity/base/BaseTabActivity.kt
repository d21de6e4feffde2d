/*
 * Base for tabbed screens using the activity_base_tab layout. After BaseActivity.onCreate sets the
 * layout, the subclass fills the tab list in initTabs and then builds its pager in initViewPager,
 * usually with getAdapter. That adapter keeps the same list reference and creates each page's
 * fragment lazily from its Tab. It creates it at most once per position.
 */
package com.youdao.crackingenglish.activity.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.widget.TextView

import com.youdao.crackingenglish.R

import java.util.ArrayList

/**
 * tab 页面的公共基类
 */
abstract class BaseTabActivity : BaseActivity() {
    protected var tab: ArrayList<Tab> = ArrayList ()
    abstract fun initTabs()
    abstract fun initViewPager()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: tabs must exist before initViewPager builds an adapter, since getCount
        // reads the list size.
        initTabs()
        initViewPager()
    }

    protected fun addTab(tab: Tab) {
        this.tab.add(tab)
    }

    /**
     * Each call builds a new adapter with an empty fragment cache.
     */
    protected fun getAdapter(): PagerAdapter = DefaultFragmentPagerAdapter(this, supportFragmentManager, tab)

    protected class DefaultFragmentPagerAdapter(context: Context, fm: FragmentManager, tabs: ArrayList<Tab>) : FragmentPagerAdapter(fm) {
        private var mTabs: ArrayList<Tab> = ArrayList()
        private val mCacheFragment = SparseArray<Fragment>()
        // Application context avoids holding the activity in the adapter.
        private val mContext: Context = context.applicationContext

        init {
            // Stores the caller's list itself, so tabs added later change getCount.
            mTabs = tabs
        }

        override fun getItem(i: Int): Fragment? {
            // Cache is keyed by position; reordering tabs after a fragment is created would return
            // the old fragment for that position.
            var fragment: Fragment? = mCacheFragment.get(i)
            if (fragment == null) {
                fragment = mTabs[i].createFragment(mContext)
                mCacheFragment.put(i, fragment)
            }
            return fragment
        }

        override fun getCount(): Int {
            return mTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTabs[position].pageTitle
        }
    }

    /**
     * Describes one page: its title, the fragment class to instantiate by name, and optional
     * arguments.
     */
    class Tab(internal val pageTitle: String, internal val clss: Class<*>, internal val args: Bundle? = null) {

        internal fun createFragment(context: Context): Fragment {
            return Fragment.instantiate(context, clss.name, args)
        }
    }

    /**
     * Title goes to the layout's title_view rather than the action bar.
     */
    override fun setTitle(title: CharSequence?) {
        val titleView = findViewById<TextView>(R.id.title_view)
        titleView.text = title
    }

    override fun setTitle(titleId: Int) {
        val titleView = findViewById<TextView>(R.id.title_view)
        titleView.setText(titleId)
    }

    override fun getLayoutId(): Int = R.layout.activity_base_tab
}
