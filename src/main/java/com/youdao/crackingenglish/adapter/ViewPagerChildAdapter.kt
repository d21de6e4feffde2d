/*
 * Lets a ViewPager page through the views already attached as its own children instead of creating
 * pages: the count is the pager's child count, and each page object is that child view itself.
 */
package com.youdao.crackingenglish.adapter

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

class ViewPagerChildAdapter(private val viewPager: ViewPager) : PagerAdapter() {

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun getCount(): Int {
        return viewPager.childCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return container.getChildAt(position)
    }

    /**
     * Left empty so that pages are never removed from the container, since this adapter never
     * added them.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

}
