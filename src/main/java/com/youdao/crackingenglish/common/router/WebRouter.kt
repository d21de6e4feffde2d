/*
 * Opens bundled HTML pages or absolute URLs in WebActivity and picks the page from the user's plan
 * held by LevelUnitManager. The plan and payment entry points redirect. A plan with no positive
 * start level goes to the test report. Payment without a positive destination level goes to the
 * plan flow, which may itself land on the report. A null plan only shows a toast, and the
 * requested page still opens.
 */
package com.youdao.crackingenglish.common.router

import android.content.Context
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.WebActivity
import com.youdao.crackingenglish.common.util.getStringResource
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.manager.LevelUnitManager

object WebRouter {

    fun openTest(context: Context) {
        openPage(context, "level.html", R.string.personal_test.getStringResource())
    }

    fun openTestResult(context: Context, epoch: Int? = null) {
        // A null epoch opens the default report; epoch 3 gives report.html?epoch=3.
        val url = if (epoch == null) {
            "report.html"
        } else {
            "report.html?epoch=$epoch"
        }

        openPage(context, url, R.string.test_result_title.getStringResource())
    }

    fun openPlan(context: Context) {
        val userPlan = LevelUnitManager.getUserPlan()
        var url = "plan.html"
        if (userPlan != null) {
            if (userPlan.getStartLevel() <= 0) {
                openTestResult(context)
                return
            }

            if (LevelUnitManager.hasMainCoursePermission()) {
                // replan=1 is added only when a plan exists, its start level is positive, and main
                // course permission is granted.
                url += "?replan=1"
            }
        } else {
            toast("userPlan 为空")
        }

        openPage(context, url, R.string.personal_plan.getStringResource())
    }

    fun openGroup(context: Context) {
        openPage(context, "code.html", R.string.personal_group.getStringResource())
    }

    fun openPayment(context: Context) {
        val userPlan = LevelUnitManager.getUserPlan()
        if (userPlan != null) {
            // Falls back to openPlan, which in turn redirects to the report if the start level is
            // not positive either.
            if (userPlan.getDestLevel() <= 0) {
                openPlan(context)
                return
            }
        } else {
            toast("userPlan 为空")
        }

        openPage(context, "index.html", R.string.payment_title.getStringResource())
    }

    fun openClause(context: Context) {
        openPage(context, "clause.html", "使用条款和隐私政策")
    }

    fun openPage(context: Context, page: String, title: String?) {
        val url = if (page.startsWith("http") || page.startsWith("file")) {
            page
        } else {
            "file:///android_asset/html/" + page
        }

        WebActivity.startActivity(context, url, title)
    }

    fun isPaymentPage(url: String): Boolean {
        // Matches by suffix only, so a URL that ends in index.html counts; index.html?x=1 does
        // not.
        return url.endsWith("index.html")
    }
}
