/*
 * Shows the user's courses as two fragment tabs, current courses and course orders, in a ViewPager
 * tied to a TabLayout. initTabs registers both tabs and the screen title with BaseTabActivity, and
 * initViewPager wires the pager to getAdapter() and the tab strip.
 */
package com.youdao.crackingenglish.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.BaseTabActivity
import com.youdao.crackingenglish.fragment.CourseOrderFragment
import com.youdao.crackingenglish.fragment.CurrentCourseFragment

class MyCourseActivity : BaseTabActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, MyCourseActivity::class.java)
            // Starting an activity from a non-Activity context, such as an application context,
            // needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun initTabs() {
        addTab(BaseTabActivity.Tab(getString(R.string.my_course_current), CurrentCourseFragment::class.java))
        addTab(BaseTabActivity.Tab(getString(R.string.my_course_order), CourseOrderFragment::class.java))
        setTitle(R.string.my_course)
    }

    override fun initViewPager() {
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.view_pager).adapter = getAdapter()
        // Runs after the adapter is set so the tabs follow its pages.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
    }
}
