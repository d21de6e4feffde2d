/*
 * Drives the app's home screen: a drawer of personal-menu actions around a pager of lesson
 * exercises, loaded through a chain of network calls. refreshData starts the startup request,
 * which stores permissions and level settings in LevelUnitManager and then requests the level/unit
 * list; the lesson and user-summary loads are public methods that take levelId/unitId or a
 * follow-up callback. Each request's Disposable is kept in its own field, so starting a request
 * again cancels the one still running, and onDestroy cancels them all. The flags isLoadingData and
 * isVisibleLoading pick between a full-page loading/retry view and a dialog plus toast.
 */
package com.youdao.crackingenglish.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.youdao.commoninfo.info.YDAccountInfoManager
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.ChoiceInfoGuideActivity
import com.youdao.crackingenglish.activity.EvaluationGuideActivity
import com.youdao.crackingenglish.activity.MyCourseActivity
import com.youdao.crackingenglish.common.router.WebRouter
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.fragment.base.BaseFragment
import com.youdao.crackingenglish.home.LessonExercisePageAdapter
import com.youdao.crackingenglish.login.LoginActivity
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.lesson.UserLessonExercises
import com.youdao.crackingenglish.model.unit.LevelUnit
import com.youdao.crackingenglish.model.unit.Unit
import com.youdao.crackingenglish.model.user.Gender
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.network.api.ContentApiService
import com.youdao.crackingenglish.network.api.LevelUnitApiService
import com.youdao.crackingenglish.network.api.UserApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.test.ExercisePageTestListActivity
import com.youdao.tools.PreferenceUtil
import com.youdao.tools.Toaster
import com.youdao.ydaccount.internet.LoginLoader
import com.youdao.ydmaterial.YDLoadingDialog
import com.youdao.ydmaterial.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_main.*
import org.greenrobot.eventbus.EventBus

class MainFragment : BaseFragment() {

    /**
     * Root view returned from onCreateView, so the fragment's layout must have a DrawerLayout as
     * its root or the cast there fails.
     */
    private lateinit var drawerLayout: DrawerLayout

    var catalogueDialog: Dialog? = null

    /**
     * Used for both login launches, so onActivityResult treats a login from startup and a login
     * after logout the same way.
     */
    private val REQUEST_LOGIN = 1

    private var getUserAllTask: Disposable? = null
    /**
     * Last successful user summary; it is only written, in getUserAllTask, and never read in this
     * class.
     */
    private var getUserAllData: UserApiService.Responses.GetUserAll? = null
    private var startupTask: Disposable? = null
    private var listUserLessonExerciseTask: Disposable? = null
    private var listLevelUnitTask: Disposable? = null
    private var getLevelEvaluationResultTask: Disposable? = null

    private var levelUnitData: List<LevelUnit>? = null
    private var userLessonExercisesData: List<UserLessonExercises>? = null
    private var loadingDialog: YDLoadingDialog? = null
    private var pageAdapter: LessonExercisePageAdapter? = null

    private var currentUnit: Unit? = null
    /**
     * Set only by the full-page branch of showLoading and cleared by hideLoading and
     * showNetworkError; while true, refreshData does nothing, so taps on the retry view cannot
     * stack requests.
     */
    private var isLoadingData = false

    /**
     * Chooses how showNetworkError reports a failure: true means the full-page view is showing and
     * becomes a tap-to-retry message, false means a toast and dismissing the dialog. hideLoading
     * sets it to false, so failures after the first successful lesson load are reported by toast.
     */
    private var isVisibleLoading = true

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The avatar only opens the drawer; every other registered view first closes the
            // drawer and then runs its own action.
            when (v) {
                user_icon -> openDrawer()
                else -> {
                    closeDrawer()
                    when (v) {
                        personal_class -> openMyCourse()
                        personal_test -> WebRouter.openTest(activity!!)
                        personal_plan -> WebRouter.openPlan(activity!!)
                        personal_group -> WebRouter.openGroup(activity!!)
                        personal_settings -> openSettings()
                        exercise_test_list -> openExerciseTestList()

                        clear_evaluation -> clearEvaluation()
                        clear_all -> clearAllUserData()

                        personal_exit -> exitLogin()
                    }
                }
            }
        }
    }

    private fun clearEvaluation() {
        // Errors show a network toast and go to LoginChecker with the throwable, the same handling
        // as clearAllUserData below.
        addAutoDispose(ApiServiceProviders.of().get(ContentApiService::class.java)
                .clearEvaluation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClearEvaluationConsumer, { throwable ->
                    toast(R.string.network_error)
                    activity?.let {
                        LoginChecker.checkLogin(it, throwable)
                    }
                }))
    }

    private fun clearAllUserData() {
        addAutoDispose(ApiServiceProviders.of().get(UserApiService::class.java)
                .userClearAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClearAllUserDataConsumer, { throwable ->
                    toast(R.string.network_error)
                    activity?.let {
                        LoginChecker.checkLogin(it, throwable)
                    }
                }))
    }

    private fun openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Returns whether the drawer was open, so callers can tell whether the action was used up by
     * closing it.
     */
    private fun closeDrawer(): Boolean {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return true
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed only when it closed the drawer; with the drawer already shut it returns
        // false.
        return closeDrawer()
    }

    private fun openUrl(page: String, title: String) {
        activity?.let {
            WebRouter.openPage(it, page, title)
        }
    }

    private fun openMyCourse() {
        activity?.let {
            MyCourseActivity.startActivity(it)
        }
    }

    private fun openSettings() {
        toast("暂未开放")
    }

    private fun openExerciseTestList() {
        activity?.let {
            it.startActivity(Intent(it, ExercisePageTestListActivity::class.java))
        }
    }

    private val eventObserver = MainFragmentEventObserver(this)

    private fun exitLogin() {
        activity?.let {
            // The local session is cleared before the login screen opens, so a cancelled login
            // reaches onActivityResult while logged out and finishes the host activity.
            User.getInstance().logout()
            LoginActivity.startActivityForResult(this@MainFragment, REQUEST_LOGIN)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Relies on the base class inflating the view from layoutId(); the observer registered
        // here is unregistered in onDestroy, not onDestroyView.
        drawerLayout = super.onCreateView(inflater, container, savedInstanceState) as DrawerLayout
        EventBus.getDefault().register(eventObserver)
        return drawerLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Logged-in users load at once; otherwise login opens with FLAG_ACTIVITY_CLEAR_TASK, and
        // its result is handled in onActivityResult.
        if (YDAccountInfoManager.getInstance().isLogin) {
            setupHomeIcon()
            refreshData()
        } else {
            LoginActivity.startActivityForResult(this@MainFragment, REQUEST_LOGIN, Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initViews() {
        pageAdapter = LessonExercisePageAdapter(context)

        view_pager.adapter = pageAdapter
        // A negative page margin of 16dp makes neighbouring exercise cards overlap rather than sit
        // apart.
        view_pager.pageMargin = Utils.dip2px(context, -16f)

        // The no-network view doubles as the retry button; refreshData ignores the tap while a
        // full-page load is running.
        no_network_view.setOnClickListener {
            refreshData()
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the "n/total" counter in step with the page shown.
                updateUnitDescription()
            }
        })

        user_icon.setOnClickListener(onClickListener)
        personal_class.setOnClickListener(onClickListener)
        personal_test.setOnClickListener(onClickListener)
        personal_plan.setOnClickListener(onClickListener)
        personal_group.setOnClickListener(onClickListener)
        personal_settings.setOnClickListener(onClickListener)
        exercise_test_list.setOnClickListener(onClickListener)
        clear_evaluation.setOnClickListener(onClickListener)
        clear_all.setOnClickListener(onClickListener)
        personal_exit.setOnClickListener(onClickListener)
        level_view.setOnLongClickListener(UserIdCopyLongClickListener)

        test_pay.setOnClickListener {
            activity?.let {
                WebRouter.openPayment(it)
            }
        }
        test_webview.setOnClickListener(WebTestClickListener(this))
    }

    private fun updateUnitDescription() {
        // currentUnit is set only by setupUnit, which setupLessonExercises calls after assigning
        // userLessonExercisesData, so the list is present whenever this branch runs.
        currentUnit?.let { unit ->
            if (unit.isLevelEvaluation) {
                unit_description.text = "测试并得到三颗星"
            } else {
                // The pager index is zero-based, so the first of five exercises shows as "1/5".
                unit_description.text = "${unit.nameCHN} ${view_pager.currentItem + 1}/${userLessonExercisesData!!.size}"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_LOGIN -> {
                // Login finished: reload if a session now exists, otherwise close the host
                // activity.
                if (YDAccountInfoManager.getInstance().isLogin) {
                    refreshData()
                } else {
                    activity?.finish()
                }
            }
        }
    }

    fun refreshData() {
        if (isLoadingData) {
            return
        }
        // Passing true selects the full-page loading view, which also sets isLoadingData.
        showLoading(true)
        startupTask()
    }

    //call restful api
    fun getUserAllTask(nextTask: (data: UserApiService.Responses.GetUserAll) -> kotlin.Unit) {
        // Cancels an earlier summary request so that two responses cannot both update the views.
        getUserAllTask?.dispose()
        // retry(2) resubscribes up to twice after an error, so the request is tried at most three
        // times before the error handler runs.
        getUserAllTask = ApiServiceProviders.of().get(UserApiService::class.java).getUserAll().retry(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->
                    if (resp.isOk()) {
                        // In RxJava 2 an exception thrown in this success lambda goes to the error
                        // lambda below, which covers the BadResponseException at the end of this
                        // block.
                        getUserAllData = resp

                        LevelUnitManager.updateUserDay(resp.userDay)
                        LevelUnitManager.updateUserPlan(resp.userPlan)
                        LevelUnitManager.updateUserStat(resp.userStat)

                        val userPlan = resp.userPlan
                        // A missing or non-positive level is shown as 1: curLevel 0 reads "Level
                        // 1", curLevel 3 reads "Level 3".
                        val level = if (userPlan.curLevel <= 0) {
                            //默认值1
                            1
                        } else {
                            userPlan.curLevel
                        }
                        level_view.text = "当前等级：Level $level"

                        study_state_container.planSecond = resp.userPlan.studySecondPlan
                        study_state_container.studySecond = resp.userDay.studySecond
                        study_state_container.totalStudySecond = resp.userStat.studySecond

                        study_state_container.punchInDay = resp.userStat.punchDay
                        // The checks go in order, so a day that is both punched in and
                        // accomplished shows the share state.
                        if (resp.userDay.isPunchIn) {
                            study_state_container.showShare()
                        } else if (resp.userDay.isAccomplish) {
                            study_state_container.showPunchIn()
                        } else {
                            study_state_container.showCommon()
                        }

                        unit_name.enablePlaceHolder(false)
                        unit_description.enablePlaceHolder(false)

                        // When a guide screen opens, nextTask is skipped and showNetworkError
                        // clears the loading flag, so the next refreshData is not blocked.
                        if (checkShowGuide()) {
                            showNetworkError()
                        } else {
                            nextTask(resp)
                        }
                    } else {
                        throw BadResponseException(resp)
                    }
                }, { throwable ->
                    showNetworkError()
                    activity?.let {
                        LoginChecker.checkLogin(it, throwable)
                    }
                    throwable.printStackTrace()
                })
    }

    private fun startupTask() {
        // The old startup request is cancelled before a new one replaces it.
        startupTask?.let {
            it.dispose()
            startupTask = null
        }
        startupTask = ApiServiceProviders.of().get(UserApiService::class.java).startup()
                .subscribeOn(Schedulers.io())
                .retry(1)
                .observeOn(Schedulers.io())
                .subscribe({ resp ->
                    if (resp.isOk()) {
                        // Both the full and the trial course permissions go through the same
                        // updateAuthority call, the trial one second.
                        LevelUnitManager.updateAuthority(resp.mainCourseAuthority)
                        LevelUnitManager.updateAuthority(resp.mainCourseTrialAuthority)

                        LevelUnitManager.updateMaxAvailableLevel(resp.maxOnlineLevelId)

                        resp.exerciseCategory?.let {
                            LevelUnitManager.updateCategoryConfig(it)
                        }

                        // The level/unit list is requested only after startup data is stored, so
                        // its consumers can read the new permissions and max level.
                        listLevelUnits()
                    } else {
                        throw BadResponseException(resp)
                    }
                }, StartupErrorConsumer(this))
    }

    //call restful api
    fun getLessonTask(levelId: Int, unitId: Int) {
        listUserLessonExerciseTask?.dispose()
        listUserLessonExerciseTask = ApiServiceProviders.of().get(ContentApiService::class.java)
                .listUserLessonExercise(levelId, unitId)
                .subscribeOn(Schedulers.io())
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->
                    if (resp.isOk()) {
                        // Clears the loading state before the pager is filled, and sets
                        // isVisibleLoading to false for later errors.
                        hideLoading()
                        setupLessonExercises(resp.userLessonExercises)
                    } else {
                        throw BadResponseException(resp)
                    }
                }, { throwable ->
                    showNetworkError()
                    throwable.printStackTrace()
                    activity?.let {
                        LoginChecker.checkLogin(it, throwable)
                    }
                })
    }

    private fun listLevelUnits() {
        // The previous list request is not cancelled here; this field holds only the latest one,
        // which is what onDestroy disposes.
        listLevelUnitTask = ApiServiceProviders.of().get(LevelUnitApiService::class.java).listLevelUnit()
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(ListLevelUnitsConsumer(this), ListLevelUnitsErrorConsumer(this))
    }

    //call restful api
    fun getLevelEvaluationResult(levelId: Int) {
        getLevelEvaluationResultTask?.dispose()
        // Like the startup chain, results arrive on an io thread, and both outcomes go to consumer
        // objects held by this fragment.
        getLevelEvaluationResultTask = ApiServiceProviders.of().get(ContentApiService::class.java)
                .getLevelEvaluationResult(levelId)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(MainFragmentLevelEvaluationConsumer(this), MainFragmentNetworkErrorConsumer(this))
    }

    fun setupListLevelUnit(data: List<LevelUnit>) {
        this.levelUnitData = data
        catalogue.visibility = View.VISIBLE
        // The catalogue button shows only once a level list exists, and its listener holds that
        // same list.
        catalogue.setOnClickListener(CatalogueClickListener(this, data))
    }

    fun setupLessonExercises(data: List<UserLessonExercises>) {
        this.userLessonExercisesData = data
        val selectedLevel = LevelUnitManager.getSelectedLevel()
        // LevelUnitManager uses -1 for "nothing selected", which becomes level 1 and unit 1 here.
        val currentLevel = if (selectedLevel != -1) {
            selectedLevel
        } else {
            1
        }
        val selectedUnit = LevelUnitManager.getSelectedUnit()
        val currentUnit = if (selectedUnit != -1) {
            selectedUnit
        } else {
            1
        }
        // Finds the unit in levelUnitData, which setupListLevelUnit must have filled beforehand;
        // if it hasn't, or the ids match nothing, the unit name and description stay as they were.
        val unit = findUnit(currentLevel, currentUnit)

        pageAdapter!!.setData(data)
        pageAdapter!!.notifyDataSetChanged()

        if (unit != null) {
            setupUnit(unit)
        }

        view_pager.visibility = View.VISIBLE

        // The return value is ignored here; the guide may open even though the exercises are
        // already shown.
        checkShowGuide()
    }

    fun setupHomeIcon() {
        if (User.getInstance().isLogin) {
            User.getInstance().run {
                // With no photo, the default picture follows gender: FEMALE gets the girl image,
                // every other value gets the boy image.
                if (TextUtils.isEmpty(photo)) {
                    if (gender == Gender.FEMALE) {
                        //female
                        user_icon.setImageResource(R.drawable.home_girl_default_pic)
                        icon_view.setImageResource(R.drawable.girl_default_pic)
                    } else {
                        //male
                        user_icon.setImageResource(R.drawable.home_boy_default_pic)
                        icon_view.setImageResource(R.drawable.boy_default_pic)
                    }
                } else {
                    // An exception from Glide is printed and swallowed, so the avatar views keep
                    // whatever they showed before.
                    try {
                        Glide.with(user_icon.context).load(photo).into(user_icon)
                        Glide.with(user_icon.context).load(photo).into(icon_view)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun setupUnit(unit: Unit) {
        currentUnit = unit
        if (unit.isLevelEvaluation) {
            unit_name.text = "Level ${unit.levelId} - Level Test"
        } else {
            unit_name.text = "Level ${unit.levelId} - Unit ${unit.unitId}"
        }
        updateUnitDescription()
    }

    //return null if not found
    fun findUnit(levelId: Int, unitId: Int): Unit? {
        // Copied to a local so the null check and the loops read the same list.
        val levelUnits = levelUnitData
        if (levelUnits != null) {
            for (levelUnit in levelUnits) {
                val units = levelUnit.units

                // Units are matched only inside the level whose levelId equals the request, so a
                // unitId repeated in other levels does not match.
                if (levelUnit.levelId == levelId && units != null) {
                    for (unit in units) {
                        if (unit.unitId == unitId) {
                            return unit
                        }
                    }
                }
            }
        }
        return null
    }

    private fun checkShowGuide(): Boolean {
        // Returns true when it opened a guide screen: the profile-choice flow for new
        // registrations, or the evaluation guide when the plan's evaluation is not finished.
        if (LevelUnitManager.isNewRegister()) {
            ChoiceInfoGuideActivity.startActivityForResult(this, withGender = true, closeable = false, startEvaluationWhenFinished = true)
            return true
        } else {
            val plan = LevelUnitManager.getUserPlan()
            if (plan != null && !plan.hasFinishedEvaluation()) {
                // With no host activity, this branch opens nothing and falls through to return
                // false.
                activity?.let {
                    EvaluationGuideActivity.startActivity(it, true)
                    return true
                }
            }
        }
        return false
    }

    /**
     * The default false shows a cancelable dialog instead and leaves isLoadingData unset, so
     * refreshData is not blocked while the dialog is up.
     */
    fun showLoading(isVisibleLoading: Boolean = false) {
        if (isVisibleLoading) {
            this.isVisibleLoading = true
            no_network_view.setText(R.string.loading_and_wait)
            no_network_view.setLoading(true)
            no_network_view.show()

            isLoadingData = true
        } else if (activity != null) {
            loadingDialog = YDLoadingDialog(this.context).apply {
                setCancelable(true)
                setLoadingText(R.string.loading_and_wait)
                show()
            }
        }
    }

    fun hideLoading() {
        isLoadingData = false
        no_network_view.hide()

        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }

        isVisibleLoading = false
    }

    fun showNetworkError() {
        // Clearing the flag lets the retry view, or a later refreshData, start loading again.
        isLoadingData = false
        if (isVisibleLoading) {
            no_network_view.setLoading(false)
            no_network_view.setText(R.string.network_error_touch_retry)
            no_network_view.show()
        } else {
            context?.let {
                Toaster.show(it, R.string.network_error)
            }

            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
                loadingDialog = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels every tracked request so no callback reaches views after destruction; cancelling
        // one that already finished does nothing.
        getUserAllTask?.dispose()
        listUserLessonExerciseTask?.dispose()
        listLevelUnitTask?.dispose()
        startupTask?.dispose()
        getLevelEvaluationResultTask?.dispose()

        EventBus.getDefault().unregister(eventObserver)
    }

    override fun onResume() {
        super.onResume()

        if (YDAccountInfoManager.getInstance().isLogin) {
            // Runs on each resume for logged-in users, so the score rate is reloaded after
            // returning from other screens.
            study_state_container.refreshScoreRate()

            // Refreshed when the last refresh is over a day old. A missing timestamp reads as -1, so
            // the difference is always larger and the cookie gets refreshed.
            if (System.currentTimeMillis() - PreferenceUtil.getLong("refresh_cookies_time", -1) > DateUtils.DAY_IN_MILLIS) {
                LoginLoader.refreshCookie(context, YDAccountInfoManager.getInstance().persistCookie, RefreshCookiesListener())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Passes the view teardown on to the study-state widget, which the Kotlin synthetic
        // accessor resolves while the view still exists.
        study_state_container.onDestroy()
    }
}
