package com.youdao.crackingenglish.activity.base

import android.os.Bundle
import com.youdao.crackingenglish.common.grade.GradeRecordManager

/**
 * Base of the screens that record and grade speech. GradeRecordManager asks this activity for the
 * recording permissions and gets their results from it.
 */
abstract class GradableActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GradeRecordManager.INSTANCE.onCreate(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        GradeRecordManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
