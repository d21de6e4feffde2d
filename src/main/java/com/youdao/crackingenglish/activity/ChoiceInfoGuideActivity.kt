/*
 * Android screen that walks a user through a three-page pager (gender, job, then purposes for that
 * job) and uploads the answers as an UpdateUserInfo. Intent extras read in onCreate decide whether
 * the gender page is shown, whether back can close the screen, and whether an evaluation screen
 * opens afterwards. Click handlers fill userInfo and selectedPurpose; submit joins the purposes
 * into userInfo, sends the update on an IO thread and handles the reply on the main thread.
 * Success posts an event, refreshes the User singleton, sets RESULT_OK and finishes; failure shows
 * a toast and hides the loading dialog.
 */
package com.youdao.crackingenglish.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.BaseActivity
import com.youdao.crackingenglish.adapter.ViewPagerChildAdapter
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.event.UserInfoUpdateEvent
import com.youdao.crackingenglish.model.user.Gender
import com.youdao.crackingenglish.model.user.UpdateUserInfo
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.network.api.UserApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.widget.exercise.common.FillInWordSelectorView
import com.youdao.ydmaterial.YDLoadingDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_choice_info_guide.*

import org.greenrobot.eventbus.EventBus

class ChoiceInfoGuideActivity : BaseActivity() {

    /**
     * Restored from the saved state so gender and job choices survive recreation.
     */
    private lateinit var userInfo: UpdateUserInfo
    private var withGender = true
    private var closeable = true
    private var startEvaluationWhenFinished = false
    /**
     * Insertion order is kept, so the joined interests string follows tap order, and a purpose
     * tapped twice is stored once.
     */
    private val selectedPurpose = LinkedHashSet<String>()

    private var dialog: YDLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            userInfo = UpdateUserInfo()
        } else {
            userInfo = savedInstanceState.getParcelable("userInfo")
        }
        // Each extra falls back to the field's initial value: gender page shown, closeable, no
        // evaluation afterwards.
        withGender = intent.getBooleanExtra(PARAMS_WITH_GENDER, withGender)
        closeable = intent.getBooleanExtra(PARAMS_CLOSEABLE, closeable)
        startEvaluationWhenFinished = intent.getBooleanExtra(PARAMS_START_EVALUATION_WHEN_FINISHED,
            startEvaluationWhenFinished)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("userInfo", userInfo)
    }

    private fun initViews() {
        // The limit equals the number of child pages, so the pager keeps every page alive instead
        // of destroying off-screen ones.
        view_pager.offscreenPageLimit = view_pager.childCount
        view_pager.adapter = ViewPagerChildAdapter(view_pager)
        // Without gender, page 1 (job) becomes the first visible page.
        if (!withGender) {
            view_pager.setCurrentItem(1, false)
        }
        view_pager.enableSliding(false)
        // Skip and finish both submit; skipping with no purpose selected sends interests as null.
        skip.setOnClickListener { submit() }
        finish_button.setOnClickListener { submit() }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                checkNavigationVisible()
            }
        })
    }

    /**
     * isFastClick guards against repeated taps; a view that matches neither button leaves gender
     * unchanged but still advances to the job page.
     */
    fun onChoiceGender(view: View) {
        if (Utils.isFastClick()) {
            return
        }
        when (view) {
            gender_boy -> userInfo.gender = Gender.MALE.value
            gender_girl -> userInfo.gender = Gender.FEMALE.value
        }
        view_pager.setCurrentItem(1, true)
        checkNavigationVisible()
    }

    fun onChoiceJob(view: View) {
        if (Utils.isFastClick()) {
            return
        }
        // The job text is read from the child TextView with that id inside the tapped view.
        userInfo.job = view.findViewById<TextView>(com.youdao.ydpaylib.R.id.name).text.toString()
        // Choosing a job again discards earlier purposes, so finish stays disabled until a purpose
        // of the new job is picked.
        selectedPurpose.clear()
        finish_button.isEnabled = false
        val purposeList = mutableListOf<String>()
        when (view) {
            middle_school_student ->
                purposeList.addAll(resources.getStringArray(R.array.middle_school_student_purpose))
            college_student ->
                purposeList.addAll(resources.getStringArray(R.array.collage_student_purpose))
            office_worker ->
                purposeList.addAll(resources.getStringArray(R.array.office_worker_purpose))
            freelancer ->
                purposeList.addAll(resources.getStringArray(R.array.freelancer_purpose))
        }
        purpose_selector.setData(purposeList, purposeList.size)
        purpose_selector.onItemSelectListener = object : FillInWordSelectorView.OnItemSelectListener {
            override fun onSelected(index: Int) {
                // A null content for the index is ignored, leaving the set and button state
                // unchanged.
                purpose_selector.getContent(index)?.let {
                    selectedPurpose.add(it)
                    finish_button.isEnabled = selectedPurpose.isNotEmpty()
                }
            }

            override fun onCanceled(index: Int) {
                purpose_selector.getContent(index)?.let {
                    selectedPurpose.remove(it)
                    finish_button.isEnabled = selectedPurpose.isNotEmpty()
                }
            }
        }
        // Skip appears only once the purpose page is reached.
        view_pager.setCurrentItem(2, true)
        skip.visibility = View.VISIBLE
    }

    fun submit() {
        prepareInterestsData()
        showLoading()
        val disposable = ApiServiceProviders.of().get(UserApiService::class.java)
            .updateInfo(userInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-OK response is thrown so RxJava hands it to the error consumer below,
                // sharing one failure path with network errors.
                if (it.isOk()) {
                    EventBus.getDefault().post(UserInfoUpdateEvent())
                    User.getInstance().update(it.user)
                    LevelUnitManager.setNewRegister(false)
                    setResult(Activity.RESULT_OK)
                    doFinish()
                } else {
                    throw BadResponseException(it)
                }
            }, {
                // The dialog is hidden and the screen stays open so the user can retry; checkLogin
                // receives the throwable.
                toast(R.string.network_error)
                hideLoading()
                LoginChecker.checkLogin(this, it)
            })
        addAutoDispose(disposable)
    }

    /**
     * Joins purposes with "|": {"A", "B", "C"} gives "A|B|C", {"A"} gives "A", and an empty set
     * sets interests to null.
     */
    private fun prepareInterestsData() {
        val interestsData = StringBuilder()
        selectedPurpose.forEachIndexed { index, interest ->
            interestsData.append(interest)
            if (index != selectedPurpose.size - 1) {
                interestsData.append("|")
            }
        }
        if (selectedPurpose.isNotEmpty()) {
            userInfo.interests = interestsData.toString()
        } else {
            userInfo.interests = null
        }
    }

    private fun canScrollBack(): Boolean {
        val currentItem = view_pager.currentItem
        // Page 0 never goes back; page 1 goes back only when the gender page is in use; page 2
        // always can. Without gender, page 1 returns false, so back leaves the screen.
        return currentItem > 0 && (withGender || currentItem != 1)
    }

    private fun scrollBack(): Boolean {
        if (canScrollBack()) {
            view_pager.setCurrentItem(view_pager.currentItem - 1, true)
            return true
        }
        return false
    }

    private fun checkNavigationVisible() {
        // Only a non-closeable screen toggles the navigation icon to match whether a back step
        // exists; a closeable one leaves it as it is.
        if (!closeable) {
            if (canScrollBack()) {
                toolbar_navigation.visibility = View.VISIBLE
            } else {
                toolbar_navigation.visibility = View.INVISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // Back first steps one page back; on the first visible page it closes only when closeable,
        // otherwise the press does nothing.
        if (!scrollBack() && closeable) {
            doFinish()
        }
    }

    private fun doFinish() {
        // The evaluation screen is started before this one finishes, so it replaces it in the back
        // stack.
        if (startEvaluationWhenFinished) {
            EvaluationGuideActivity.startActivity(this, true)
        }
        hideLoading()
        finish()
    }

    private fun showLoading() {
        val dialog = YDLoadingDialog(this)
        dialog.setLoadingText(R.string.submit_user_info)
        // A failed show is only logged; the dialog is still stored so hideLoading can dismiss it.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.dialog = dialog
    }

    private fun hideLoading() {
        dialog?.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choice_info_guide
    }

    companion object {
        const val PARAMS_WITH_GENDER = "_with_gender"
        const val PARAMS_CLOSEABLE = "_closeable"
        const val PARAMS_START_EVALUATION_WHEN_FINISHED = "_start_evaluation"

        /**
         * From an Activity the result goes to requestCode; the default -1 means no result is
         * delivered. Any other context starts a new task and gets no result.
         */
        fun startActivityForResult(context: Context, requestCode: Int = -1,
                                   withGender: Boolean = true, closeable: Boolean = true,
                                   startEvaluationWhenFinished: Boolean = false) {
            val intent = Intent(context, ChoiceInfoGuideActivity::class.java)
            intent.putExtra(PARAMS_WITH_GENDER, withGender)
            intent.putExtra(PARAMS_CLOSEABLE, closeable)
            intent.putExtra(PARAMS_START_EVALUATION_WHEN_FINISHED, startEvaluationWhenFinished)
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        fun startActivityForResult(fragment: Fragment, requestCode: Int = -1,
                                   withGender: Boolean = true, closeable: Boolean = true,
                                   startEvaluationWhenFinished: Boolean = false) {
            // A fragment with no attached activity starts nothing.
            val context = fragment.activity ?: return
            val intent = Intent(context, ChoiceInfoGuideActivity::class.java)
            intent.putExtra(PARAMS_WITH_GENDER, withGender)
            intent.putExtra(PARAMS_CLOSEABLE, closeable)
            intent.putExtra(PARAMS_START_EVALUATION_WHEN_FINISHED, startEvaluationWhenFinished)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
