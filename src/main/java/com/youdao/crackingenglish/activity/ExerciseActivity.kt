/*
 * Hosts one run of exercise pages in one of three modes, chosen by an intent extra: a normal
 * exercise, a placement evaluation with a warm-up stage, or an evaluation for a given level. Each
 * mode fetches its page list with RxJava, downloads media through MediaManager, and then reaches
 * an onLoad…Finished method. That method stores pageList and calls setupExercise, which inflates
 * one page view at a time into the content frame. When a page finishes, the shared ResultManager
 * entry for exerciseId is saved, and the activity either moves exerciseIndex forward or submits
 * scores for the current mode. Only normal mode resumes from stored results, drives the progress
 * bar and tracks study time across onResume and onPause.
 */
package com.youdao.crackingenglish.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.activity.base.GradableActivity
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.router.WebRouter
import com.youdao.crackingenglish.common.util.HintManager
import com.youdao.crackingenglish.common.util.Utils
import com.youdao.crackingenglish.common.util.getStringResource
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.db.entity.ExerciseResult
import com.youdao.crackingenglish.dialog.CommonAlertDialogBuilder
import com.youdao.crackingenglish.dialog.EvaluationDialog
import com.youdao.crackingenglish.dialog.ExerciseMenuDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.event.EvaluationFinishEvent
import com.youdao.crackingenglish.model.event.ExerciseUpdateEvent
import com.youdao.crackingenglish.model.lesson.Exercise
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.model.lesson.LevelEvaluationResult
import com.youdao.crackingenglish.model.lesson.UserEvaluation
import com.youdao.crackingenglish.model.lesson.UserExercise
import com.youdao.crackingenglish.model.user.EvaluationStatus
import com.youdao.crackingenglish.network.api.ContentApiService
import com.youdao.crackingenglish.network.api.UserApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.ExerciseLoadingView
import com.youdao.crackingenglish.widget.exercise.ExercisePageViewFactory
import com.youdao.crackingenglish.widget.exercise.PageType
import com.youdao.crackingenglish.widget.exercise.common.EvaluationDetail
import com.youdao.crackingenglish.widget.exercise.common.ExerciseDetailView
import com.youdao.crackingenglish.widget.exercise.common.ExerciseProgressBar
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener
import com.youdao.crackingenglish.widget.exercise.observer.ExercisePageObserver
import com.youdao.crackingenglish.widget.exercise.util.ResultManager
import com.youdao.crackingenglish.widget.exercise.util.delete
import com.youdao.crackingenglish.widget.exercise.util.getResultType
import com.youdao.crackingenglish.widget.exercise.util.save
import com.youdao.crackingenglish.widget.exercise.util.submitForNormalExercise
import com.youdao.ydmaterial.YDLoadingDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class ExerciseActivity : GradableActivity() {
  /**
   * These are intent extras and mode values. An intent without PARAMS_MODE runs in MODE_NORMAL,
   * which is why newIntent does not set it.
   */
  companion object {
    val PARAMS_USER_EXERCISE = "_user_exercise"
    val PARAMS_MODE = "_mode"
    val PARAMS_EVALUATION_RESTART = "_evaluation_restart"
    val PARAMS_LEVEL = "_level"

    val MODE_NORMAL = 0
    val MODE_EVALUATION = 1
    val MODE_LEVEL_EVALUATION = 2

    fun newIntent(context: Context, exercise: UserExercise) = Intent(
        context, ExerciseActivity::class.java)
        .putExtra(PARAMS_USER_EXERCISE, exercise)
        .apply {
          // Starting an activity from a non-Activity context, such as an application context,
          // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
          if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
        }

    fun newEvaluationIntent(context: Context, restart: Boolean = false) = Intent(
        context, ExerciseActivity::class.java)
        .putExtra(PARAMS_MODE, MODE_EVALUATION)
        .putExtra(PARAMS_EVALUATION_RESTART, restart)
        .apply {
          if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
        }

    fun newLevelEvaluationIntent(context: Context, level: Int) = Intent(
        context, ExerciseActivity::class.java)
        .putExtra(PARAMS_MODE, MODE_LEVEL_EVALUATION)
        .putExtra(PARAMS_LEVEL, level)
        .apply {
          if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
        }
  }

  /**
   * Read lazily from the intent once, so the mode is fixed for the life of the activity, and every
   * mode check goes through it.
   */
  private val mode: Int by lazy {
    intent.getIntExtra(PARAMS_MODE, MODE_NORMAL)
  }

  /**
   * Only newLevelEvaluationIntent sets this. It is -1 when absent and is passed unchanged to
   * listLevelEvaluation and levelEvaluationScore.
   */
  private val level: Int by lazy {
    intent.getIntExtra(PARAMS_LEVEL, -1)
  }

  override fun getLayoutId(): Int = R.layout.activity_exercise

  /**
   * Key for ResultManager. Normal mode needs the PARAMS_USER_EXERCISE extra, or the !! throws.
   * Both evaluation modes share Consts.EVALUATION_EXERCISE_ID, so each evaluation load deletes the
   * stored result before its pages are shown.
   */
  val exerciseId: String
    get() {
      return if (isNormalMode()) {
        userExercise!!.exerciseId
      } else Consts.EVALUATION_EXERCISE_ID
    }

  private var exercise: Exercise? = null
  private val userExercise: UserExercise? by lazy {
    intent.getParcelableExtra<UserExercise>(PARAMS_USER_EXERCISE)
  }
  /**
   * Copied from the intent in onCreate. When true, startEvaluation resets or creates an evaluation
   * even if one is ongoing.
   */
  private var evaluationRestart: Boolean = false

  private var loadingDialog: YDLoadingDialog? = null
  private var pageList: List<ExercisePage>? = null
  /**
   * Index into pageList of the page on screen; only setupExercise assigns it.
   */
  private var exerciseIndex: Int = 0
  private var userEvaluation: UserEvaluation? = null
  /**
   * Id from the listLevelEvaluation response, sent again when the level scores are submitted.
   */
  private var levelEvaluationId: Long = -1

  /**
   * Wall-clock start of the current study span in milliseconds, or 0 while no span is running.
   */
  private var startStudyTime: Long = 0
  /**
   * Set once the normal exercise is submitted, so a later onResume does not start a new span.
   */
  private var studyFinished: Boolean = false

  /**
   * Both evaluation modes ask before leaving. In normal mode the menu appears only once a page
   * view is in the content frame; on the detail or loading screen, back simply finishes.
   */
  override fun onBackPressed() {
    if (isLevelEvaluationMode()) {
      exitLevelEvaluation()
    } else if (isEvaluationMode()) {
      exitEvaluation()
    } else {
      val layout = findViewById<FrameLayout>(R.id.content)
      if (layout.childCount > 0) {
        showExerciseMenu()
      } else {
        finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    HintManager.clearAll()
    evaluationRestart = intent.getBooleanExtra(PARAMS_EVALUATION_RESTART, false)
    initView()
  }

  private fun initView() {
    // The mode decides which loading path runs, and each path ends in setupExercise once pages and
    // media are ready.
    when {
      isLevelEvaluationMode() -> prepareForLevelEvaluation()
      isEvaluationMode()      -> prepareForEvaluation()
      else                    -> prepareForNormalExercise()
    }
  }

  private fun prepareForLevelEvaluation() {
    findViewById<ImageButton>(R.id.pause_button).setOnClickListener {
      onBackPressed()
    }
    findViewById<ExerciseLoadingView>(R.id.loading).onCloseClickListener = View.OnClickListener {
      onBackPressed()
    }
    val bar = findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar)
    bar.visibility = View.GONE
    refreshLevelEvaluationData()
  }

  private fun updateUserPlan() {
    val disposed = ApiServiceProviders.of().get(UserApiService::class.java)
        .userPlan
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe(UpdateUserPlanConsumer(this), UpdateUserPlanErrorConsumer(this))
    addAutoDispose(disposed)
  }

  private fun prepareForEvaluation() {
    findViewById<ImageButton>(R.id.pause_button).setOnClickListener {
      onBackPressed()
    }
    findViewById<ExerciseLoadingView>(R.id.loading).onCloseClickListener = View.OnClickListener {
      onBackPressed()
    }
    val bar = findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar)
    bar.visibility = View.GONE
    updateUserPlan()
  }

  /**
   * Chooses the evaluation path from the cached user plan. WARMUP always reloads the warm-up
   * pages. Otherwise, a restart request or any status other than ONGOING, including a missing
   * plan, starts over through resetOrNew. Only an ongoing evaluation without a restart continues
   * with refreshEvaluationData.
   */
  internal fun startEvaluation() {
    if (LevelUnitManager.getUserPlan()?.evaluationStatus == EvaluationStatus.WARMUP) {
      refreshWarmUpData()
    } else {
      if ((evaluationRestart || LevelUnitManager.getUserPlan()?.evaluationStatus != EvaluationStatus.ONGOING)) {
        resetOrCreateEvaluation()
      } else {
        refreshEvaluationData()
      }
    }
  }

  internal fun resetOrCreateEvaluation() {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      hintText = resources.getString(R.string.warm_up_before_exercise)
      finishButtonText = resources.getString(R.string.start_to_warm_up)
    }
    showLoading()
    // The argument is 0 for PENDING, SKIP or FINISHED, and 1 for any other status or a null plan.
    // For example, status ONGOING with evaluationRestart true sends 1.
    val reset = (LevelUnitManager.getUserPlan()?.evaluationStatus == EvaluationStatus.PENDING
        || LevelUnitManager.getUserPlan()?.evaluationStatus == EvaluationStatus.SKIP
        || LevelUnitManager.getUserPlan()?.evaluationStatus == EvaluationStatus.FINISHED)
    val disposable = ApiServiceProviders.of().get(ContentApiService::class.java)
        .resetOrNew(if (reset) 0 else 1)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // A response that is not ok is thrown inside the success lambda. RxJava's lambda
          // observer catches it and passes it to the error consumer, so network failures and bad
          // responses share one error path; the other requests in this class follow the same
          // pattern.
          if (it.isOk()) refreshWarmUpData()
          else throw BadResponseException(it)
        }, ResetOrCreateEvaluationErrorConsumer(this))
    addAutoDispose(disposable)
  }

  internal fun refreshLevelEvaluationData() {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      hintText = resources.getString(R.string.normal_before_exercise)
      finishButtonText = resources.getString(R.string.start_to_level_evaluation)
    }
    showLoading()
    val disposable = ApiServiceProviders.of().get(ContentApiService::class.java)
        .listLevelEvaluation(level)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          if (it.isOk()) {
            levelEvaluationId = it.levelEvaluation.id
            downloadResourceForLevelEvaluation(it.levelEvaluation.pages)
          } else throw BadResponseException(it)
        }, RefreshLevelEvaluationErrorConsumer(this))
    addAutoDispose(disposable)
  }

  internal fun refreshWarmUpData() {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      hintText = resources.getString(R.string.warm_up_before_exercise)
      finishButtonText = resources.getString(R.string.start_to_warm_up)
    }
    showLoading()
    val disposable = ApiServiceProviders.of().get(ContentApiService::class.java)
        .listWarmUp()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          if (it.isOk()) {
            downloadResourceForWarmUp(it.warmup)
          } else throw BadResponseException(it)
        }, RefreshWarmUpErrorConsumer(this))
    addAutoDispose(disposable)
  }

  /**
   * Called with no arguments to fetch the current round, and with the JSON score maps and the
   * round after a round is answered. The response either marks the end, which opens the result
   * page with the level reached, or carries the next pages to download.
   */
  internal fun refreshEvaluationData(
      scores: String? = null,
      oralScores: String? = null,
      round: Int? = null) {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      hintText = resources.getString(R.string.normal_before_exercise)
      finishButtonText = resources.getString(R.string.start_to_evaluation)
    }
    showLoading()
    val disposable = ApiServiceProviders.ofSign().get(ContentApiService::class.java)
        .listAndScore(scores, oralScores, round)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          if (it.isOk()) {
            val data = it.userEvaluation
            if (data.isEnd) {
              onEvaluationFinished(data.level)
            } else {
              downloadResourceForEvaluation(data)
            }
          } else throw BadResponseException(it)
        }, RefreshEvaluationErrorConsumer(this, scores, oralScores, round))
    addAutoDispose(disposable)
  }

  /**
   * The sticky event stays on the EventBus for subscribers that register later, and RESULT_OK
   * tells the caller the evaluation completed.
   */
  private fun onEvaluationFinished(level: Int) {
    EventBus.getDefault().postSticky(EvaluationFinishEvent(level))
    WebRouter.openTestResult(this)
    setResult(Activity.RESULT_OK)
    finish()
  }

  internal fun downloadResourceForLevelEvaluation(data: List<ExercisePage>) {
    MediaManager.getInstance().downloadExercisePage(data, DownloadResourceForLevelEvaluationCallback(this, data))
  }

  internal fun downloadResourceForWarmUp(data: List<ExercisePage>) {
    MediaManager.getInstance().downloadExercisePage(data, DownloadResourceForWarmUpCallback(this, data))
  }

  internal fun downloadResourceForEvaluation(userEvaluation: UserEvaluation) {
    MediaManager.getInstance().downloadExercisePage(userEvaluation.pages, DownloadResourceForEvaluationCallback(this, userEvaluation))
  }

  /**
   * Normal mode first shows the exercise detail screen. Nothing is downloaded until its start
   * button is pressed, which hides the detail and calls loadNormalExercise.
   */
  private fun prepareForNormalExercise() {
    findViewById<ExerciseDetailView>(R.id.detail).apply {
      visibility = View.VISIBLE
    }
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      onCloseClickListener = View.OnClickListener {
        finish()
      }
      hintText = resources.getString(R.string.normal_before_exercise)
    }
    findViewById<ExerciseDetailView>(R.id.detail).apply {
      setOnCloseClickListener {
        finish()
      }
    }
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      finishButtonText = resources.getString(R.string.start_to_do_exercise)
    }
    findViewById<ImageButton>(R.id.pause_button).apply {
      setOnClickListener {
        if (!Utils.isFastClick()) {
          showExerciseMenu()
        }
      }
    }
    findViewById<ExerciseDetailView>(R.id.detail).apply {
      setStartClickListener {
        visibility = View.GONE
        loadNormalExercise()
      }
      setData(userExercise!!)
    }
  }

  internal fun loadNormalExercise() {
    // In normal mode loading completes through onComplete with the loaded exercise.
    MediaManager.getInstance().downloadExercise(exerciseId, LoadNormalExerciseCallback(this))
  }

  /**
   * A null exercise leaves pageList null, so the total shows blank, no page is set up, and
   * checkDataEmpty finishes the activity.
   */
  internal fun onLoadNormalExerciseFinished(data: Exercise?) {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      setCurrentProgress(1.0)
    }
    exercise = data
    pageList = exercise?.pageList
    findViewById<TextView>(R.id.progress_total).apply {
      text = pageList?.size?.toString() ?: ""
    }
    // Resumes from stored results by walking the pages in order. Each answered non-listen page is
    // painted on the progress bar until the first non-listen page with no result (-1), where
    // skipping stops, and every page after that point loses its score. Listen pages are not
    // counted in pageCount and are skipped only together with the answered page that follows them.
    pageList?.let {
      val result = ResultManager.exercise(exerciseId)
      var ignoreFinishedPageAtBeginning = true
      var pageCount = 0
      var firstPageNeedFinish = 0
      var listenPageCount = 0
      // For example, take pages [listen, answered, listen, unanswered, X]. The first listen page
      // sets listenPageCount to 1. The answered page paints bar slot 0 and moves
      // firstPageNeedFinish to 0+1+1 = 2. The second listen page counts 1, the unanswered page
      // stops the skipping, and X loses its score. The run restarts at index 2 with pageCount 3.
      it.forEach { page ->
        page.pageId?.run {
          val resultType = result.getResultType(this)
          if (!PageType.typeOfListen(page.pageTypeId)) {
            pageCount++
          }
          if (ignoreFinishedPageAtBeginning) {
            if (PageType.typeOfListen(page.pageTypeId)) {
              listenPageCount++
            } else if (resultType == -1) {
              ignoreFinishedPageAtBeginning = false
            } else {
              findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar)
                  .setProgress(firstPageNeedFinish, resultType != 0)
              firstPageNeedFinish = firstPageNeedFinish + 1 + listenPageCount //next page to do
              listenPageCount = 0
            }
          } else {
            result.removeScore(this) //clear result of page
          }
        }
      }
      // When every page was answered, the start index reaches the list size, so the stored result
      // and the bar are cleared and the run starts again at page 0. Listen pages after the last
      // answered page keep the index below the size, so for [answered, listen] the run resumes at
      // index 1.
      if (firstPageNeedFinish >= it.size) {
        result.delete() //exercise is finished
        findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar)
            .cleanAll() //clean progress history
        firstPageNeedFinish = 0
      }
      findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar)
          .setMaxProgress(pageCount)
      setupExercise(firstPageNeedFinish)
    }
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      visibility = View.GONE
    }
    findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
      visibility = View.GONE
    }
    checkDataEmpty()
  }

  /**
   * All three evaluation load handlers follow one shape: clear the shared result, store the pages,
   * show the total, start at page 0, hide the loading and round views, and finish if the list is
   * empty.
   */
  internal fun onLoadLevelEvaluationFinished(data: List<ExercisePage>) {
    ResultManager.exercise(exerciseId).delete()
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      setCurrentProgress(1.0)
    }
    pageList = data
    findViewById<TextView>(R.id.progress_total).apply {
      text = pageList?.size?.toString() ?: ""
    }
    pageList?.let {
      setupExercise(0)
    }
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      visibility = View.GONE
    }
    findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
      visibility = View.GONE
    }
    checkDataEmpty()
  }

  /**
   * Reached from the start button of the round screen. userEvaluation is kept for its round, which
   * submitForEvaluation sends back.
   */
  private fun onLoadEvaluationFinished(data: UserEvaluation) {
    ResultManager.exercise(exerciseId).delete()
    userEvaluation = data
    pageList = userEvaluation?.pages
    findViewById<TextView>(R.id.progress_total).apply {
      text = pageList?.size?.toString() ?: ""
    }
    pageList?.let {
      setupExercise(0)
    }
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      visibility = View.GONE
    }
    findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
      visibility = View.GONE
    }
    checkDataEmpty()
  }

  internal fun onLoadWarmUpFinished(data: List<ExercisePage>) {
    ResultManager.exercise(exerciseId).delete()
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      setCurrentProgress(1.0)
    }
    pageList = data
    findViewById<TextView>(R.id.progress_total).apply {
      text = pageList?.size?.toString() ?: ""
    }
    pageList?.let {
      setupExercise(0)
    }
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      visibility = View.GONE
    }
    findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
      visibility = View.GONE
    }
    checkDataEmpty()
  }

  /**
   * Shows the round screen instead of the pages. The pages appear only when its start button is
   * pressed, and pause opens the same exit dialog as back.
   */
  internal fun showEvaluationDetail(data: UserEvaluation) {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      visibility = View.GONE
    }
    findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
      setData(data.round)
      setEvaluationStartClickListener {
        onLoadEvaluationFinished(data)
      }
      setEvaluationPauseClickListener {
        exitEvaluation()
      }
      visibility = View.VISIBLE
    }
  }

  /**
   * Runs after setup, so an empty or missing list shows a toast and closes the activity instead of
   * leaving a blank screen.
   */
  private fun checkDataEmpty() {
    if (pageList == null || pageList!!.isEmpty()) {
      toast("数据为空")
      finish()
    }
  }

  /**
   * Resets the loading progress each time a new fetch starts and hides the round screen.
   */
  private fun showLoading() {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      resetProgress()
      visibility = View.VISIBLE
    }
    findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
      visibility = View.GONE
    }
  }

  /**
   * On retry, the loading view is shown again and the round screen hidden. retry is then posted to
   * the loading view's message queue rather than run inside the click handler.
   */
  internal fun showLoadingError(retry: () -> Unit) {
    findViewById<ExerciseLoadingView>(R.id.loading).apply {
      showError()
      visibility = View.VISIBLE
      onRetryClickListener = ShowLoadingErrorRetryListener(this, this@ExerciseActivity) {
        visibility = View.VISIBLE
        this@ExerciseActivity.findViewById<EvaluationDetail>(R.id.evaluation_detail).apply {
          visibility = View.GONE
        }
        post {
          retry()
        }
      }
    }
  }

  /**
   * Every page view built in setupExercise gets this listener, so finishing any page goes through
   * nextOrSubmit.
   */
  private val onPageFinishedListener = object : OnPageFinishedListener {
    override fun onPageFinished(view: IExercisePageView, data: ExercisePage) {
      nextOrSubmit()
    }
  }

  /**
   * Saves the stored result after each page and stops audio before the next page or the submit
   * starts. At the last page, the mode picks the submit path.
   */
  private fun nextOrSubmit() {
    ResultManager.exercise(exerciseId).save()
    Pronouncer.stopAll()
    if (hasNext()) {
      setupExercise(exerciseIndex + 1)
    } else {
      if (isLevelEvaluationMode()) {
        submitForLevelEvaluation()
      } else if (isEvaluationMode()) {
        submitForEvaluation()
      } else {
        submitForNormalExercise()
      }
    }
  }

  /**
   * Sends the collected scores with levelEvaluationId and level, showing a blocking dialog until
   * the response arrives.
   */
  internal fun submitForLevelEvaluation() {
    val result = ResultManager.exercise(exerciseId)
    val scores = getEvaluationScores(result)
    val oralScores = getEvaluationOralScores(result)
    showLoadingDialog(R.string.submit_hint_text.getStringResource())
    val disposable = ApiServiceProviders.ofSign().get(ContentApiService::class.java)
        .levelEvaluationScore(levelEvaluationId, level, scores, oralScores)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          if (it.isOk()) {
            onSubmitLevelEvaluationFinished(it.levelEvaluationResult)
          } else throw BadResponseException(it)
        }, SubmitForLevelEvaluationErrorHandler(this))
    addAutoDispose(disposable)
  }

  private fun onSubmitLevelEvaluationFinished(result: LevelEvaluationResult) {
    ResultManager.exercise(exerciseId).delete()
    ResultActivity.startActivity(this, result)
    // A positive nextLevel is reported, otherwise the current level; for example, nextLevel 0 with
    // level 3 posts EvaluationFinishEvent(3).
    val reportedLevel = if (result.nextLevel > 0) {
      result.nextLevel
    } else {
      result.level
    }
    EventBus.getDefault().postSticky(EvaluationFinishEvent(reportedLevel))
    hideLoadingDialog()
    finish()
  }

  private fun submitForEvaluation() {
    // Without a loaded round there is nothing to score against, so the current round is fetched
    // again without scores.
    if (userEvaluation == null) {
      refreshEvaluationData()
    } else {
      val result = ResultManager.exercise(exerciseId)
      val scores = getEvaluationScores(result)
      val oralScores = getEvaluationOralScores(result)
      refreshEvaluationData(scores, oralScores, userEvaluation!!.round)
    }
  }

  /**
   * Builds a JSON object from the hundred-mark scores, cutting each value with toInt(). For
   * example, p1→87.6 and p2→100.0 give {"p1":87,"p2":100}. The trailing comma is dropped only when
   * an entry was added, so an empty map yields {}.
   */
  private fun getEvaluationScores(exerciseResult: ExerciseResult): String {
    val builder = StringBuilder()
    builder.append("{")
    exerciseResult.hundredMarkScoreList.entries.forEach { entry ->
      builder.append("\"${entry.key}\":${entry.value.toInt()},")
    }
    if (builder.length > 1) {
      builder.deleteCharAt(builder.length - 1)
    }
    return builder.append("}").toString()
  }

  /**
   * Same format as getEvaluationScores, but the values are written as they are, with no
   * conversion.
   */
  private fun getEvaluationOralScores(exerciseResult: ExerciseResult): String {
    val builder = StringBuilder()
    builder.append("{")
    exerciseResult.oralScoreList.entries.forEach { entry ->
      builder.append("\"${entry.key}\":${entry.value},")
    }
    if (builder.length > 1) {
      builder.deleteCharAt(builder.length - 1)
    }
    return builder.append("}").toString()
  }

  /**
   * With isSubmitTemp true, the menu saves progress and shows a toast; with false, this is the
   * final submit and opens ResultActivity. Both stop the study timer first, so the last span is
   * added to the result before getStudySecond reads it.
   */
  internal fun submitForNormalExercise(isSubmitTemp: Boolean = false) {
    stopStudyTimer()
    showLoadingDialog(
        (if (isSubmitTemp) R.string.submit_temp_hint_text else R.string.submit_hint_text).getStringResource())
    exercise?.run {
      val exerciseResult = ResultManager.exercise(this@ExerciseActivity.exerciseId)
      // retry(2) resubscribes the upstream up to two more times after a failure, so at most three
      // attempts are made. A not-ok response thrown in the success lambda is not retried and goes
      // straight to the error handler.
      val disposable = exerciseResult.submitForNormalExercise(this)
          .retry(2)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            if (it.isOk()) {
              val userExercise = it.userExercise
              // The local study seconds replace the value in the response before it is shown. The
              // result is then marked uploaded and saved before the activity closes.
              userExercise.studySecond = exerciseResult.getStudySecond()
              exerciseResult.markUploadFinished()
              exerciseResult.save()
              if (isSubmitTemp) {
                toast(R.string.save_temp_success)
              } else {
                ResultActivity.startActivity(this@ExerciseActivity, it.userExercise)
              }
              EventBus.getDefault().postSticky(ExerciseUpdateEvent())
              hideLoadingDialog()
              finish()
            } else throw BadResponseException(it)
          }, SubmitNormalExerciseErrorHandler(this@ExerciseActivity, isSubmitTemp))
      addAutoDispose(disposable)
    }
  }

  /**
   * Creates a new dialog on each call. show is skipped while finishing, and any exception from it
   * is printed and swallowed so the submit still proceeds.
   */
  private fun showLoadingDialog(text: String) {
    loadingDialog = YDLoadingDialog(this)
    loadingDialog?.setLoadingText(text)
    if (!this.isFinishing) {
      try {
        loadingDialog?.show()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  internal fun hideLoadingDialog() {
    loadingDialog?.dismiss()
  }

  /**
   * True while a page follows the current one; for example, with 5 pages, index 3 gives true and
   * index 4 gives false.
   */
  private fun hasNext(): Boolean = pageList != null && exerciseIndex < pageList!!.size - 1

  /**
   * Replaces the page on screen. Observers of the old views get onStop and are removed from the
   * lifecycle before the views are removed, so the old page stops before the new one is created.
   */
  internal fun setupExercise(index: Int) {
    exerciseIndex = index
    findViewById<TextView>(R.id.progress_position).apply {
      text = (index + 1).toString()
    }
    Pronouncer.stopAll()
    // An index out of range only updates the position label and stops audio.
    if (pageList != null && index >= 0 && index < pageList!!.size) {
      val layout = findViewById<FrameLayout>(R.id.content)
      for (i in layout.childCount - 1 downTo 0) {
        val child = findViewById<FrameLayout>(R.id.content).getChildAt(i)
        val tag = child.getTag(R.id.lifecycle_observer)
        if (tag != null && tag is ExercisePageObserver) {
          tag.onStop(this)
          lifecycle.removeObserver(tag)
        }
      }
      removeAllPages()
      val view = ExercisePageViewFactory.createView(
          exerciseId,
          pageList!![index],
          this,
          findViewById<FrameLayout>(R.id.content),
          true).apply {
        onPageFinishedListener = this@ExerciseActivity.onPageFinishedListener
      }
      val childView = view as View
      val tag = childView.getTag(R.id.lifecycle_observer)
      // An observer already tagged on the new view is reused, and otherwise a new one is made, so
      // this method never adds a second observer for the same view.
      val observer = if (tag != null && tag is ExercisePageObserver) {
        tag
      } else {
        ExercisePageObserver(view)
      }
      childView.setTag(R.id.lifecycle_observer, observer)
      lifecycle.addObserver(observer)
      // The page just left (index - 1) is the one whose result is painted on the bar.
      updateExerciseResult(index - 1)
    }
  }

  private fun removeAllPages() {
    findViewById<FrameLayout>(R.id.content).removeAllViews()
  }

  /**
   * Applies only in normal mode. Listen pages and pages without a result (-1) leave the bar
   * unchanged, and a null pageId is looked up as an empty key.
   */
  private fun updateExerciseResult(index: Int) {
    if (!isNormalMode()) {
      return
    }
    if (pageList != null && index >= 0 && index < pageList!!.size) {
      val page = pageList!![index]
      val resultType = ResultManager.exercise(exerciseId).getResultType(page.pageId ?: "")
      if (resultType != -1 && !PageType.typeOfListen(page.pageTypeId)) {
        findViewById<ExerciseProgressBar>(R.id.exercise_progress_bar).setProgress(index,
            resultType != 0)
      }
    }
  }

  /**
   * Guards the permission check so it runs only on the first onResume of this instance.
   */
  private var hasCheckPermission: Boolean = false

  override fun onResume() {
    super.onResume()
    startStudyTimer()
    if (!hasCheckPermission) {
      hasCheckPermission = true
      // Emits the permission state once; the dialog shows only when it is missing.
      val disposable = Observable.create(RecordPermissionSubscriber)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(Consumer {
            if (!it) showRecordPermissionError()
          }, Consumer {
            showRecordPermissionError()
          })
      addAutoDispose(disposable)
    }
  }

  /**
   * The positive button opens the system app details settings for this package. If that screen
   * cannot be started, the activity closes.
   */
  private fun showRecordPermissionError() {
    if (hasCheckPermission) {
      CommonAlertDialogBuilder.create(
          this,
          "录音权限获取失败",
          "请确保有录音权限",
          null,
          DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            try {
              val uri = Uri.parse("package:com.youdao.crackingenglish")
              val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)
              startActivity(intent)
            } catch (e: Exception) {
              e.printStackTrace()
              finish()
            }

          }).show()
    }
  }

  /**
   * Pausing closes the current study span, so time spent away is not counted.
   */
  override fun onPause() {
    super.onPause()
    pauseStudyTimer()
  }

  /**
   * Starts a span only in normal mode and only before the final submit.
   */
  private fun startStudyTimer() {
    if (!isNormalMode()) {
      return
    }
    if (!studyFinished) {
      startStudyTime = System.currentTimeMillis()
    }
  }

  private fun stopStudyTimer() {
    if (!isNormalMode()) {
      return
    }
    studyFinished = true
    pauseStudyTimer()
  }

  /**
   * Adds the elapsed span to the stored result and resets the start to 0, so a second pause
   * without a resume adds nothing. For example, a resume at 1000 ms and a pause at 61000 ms adds
   * 60000 ms.
   */
  private fun pauseStudyTimer() {
    if (!isNormalMode()) {
      return
    }
    if (startStudyTime != 0L) {
      ResultManager.exercise(exerciseId).addStudyTime(
          System.currentTimeMillis() - startStudyTime)
      startStudyTime = 0
    }
  }

  /**
   * Saves the result whenever the activity leaves the screen, including the time pauseStudyTimer
   * added in onPause, which runs before onStop.
   */
  override fun onStop() {
    super.onStop()
    ResultManager.exercise(exerciseId).save()
  }

  /**
   * Any call to finish also stops all pronunciation audio.
   */
  override fun finish() {
    super.finish()
    Pronouncer.stopAll()
  }

  private fun isNormalMode(): Boolean {
    return mode == MODE_NORMAL
  }

  private fun isEvaluationMode(): Boolean {
    return mode == MODE_EVALUATION
  }

  private fun isLevelEvaluationMode(): Boolean {
    return mode == MODE_LEVEL_EVALUATION
  }

  @SuppressLint("RxLeakedSubscription", "RxSubscribeOnError")
  private fun showExerciseMenu() {
    // The restart option asks first, then clears the stored result and the bar and shows the first
    // page. The other option submits a temporary save.
    ExerciseMenuDialog.showExerciseMenu(this,
        ShowExerciseMenuClickListener(this),
        View.OnClickListener { submitForNormalExercise(true) })
  }

  /**
   * A confirmed exit returns RESULT_CANCELED to the caller without submitting the answered pages.
   */
  private fun exitEvaluation() {
    EvaluationDialog.showExit(this, DialogInterface.OnClickListener { dialog, _ ->
      dialog.dismiss()
      setResult(Activity.RESULT_CANCELED)
      finish()
    })
  }

  private fun exitLevelEvaluation() {
    EvaluationDialog.showExitLevelEvaluation(this, DialogInterface.OnClickListener { dialog, _ ->
      dialog.dismiss()
      setResult(Activity.RESULT_CANCELED)
      finish()
    })
  }

}
