/*
 * Passes EventBus events to MainFragment on the main thread. Exercise, evaluation, payment and
 * trial events are sticky, so each handler first removes its event to keep it from being delivered
 * again when a subscriber registers later. Those handlers then reload the fragment's data. Plan
 * updates and user-info updates are not sticky, and they only adjust the study-state view or the
 * home icon.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.event.EvaluationFinishEvent
import com.youdao.crackingenglish.model.event.ExerciseUpdateEvent
import com.youdao.crackingenglish.model.event.PaySuccessEvent
import com.youdao.crackingenglish.model.event.TrailSuccessEvent
import com.youdao.crackingenglish.model.event.UserInfoUpdateEvent
import com.youdao.crackingenglish.model.event.UserPlanUpdateEvent
import com.youdao.crackingenglish.widget.StudyStateView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragmentEventObserver(private val fragment: MainFragment) {

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ExerciseUpdateEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        fragment.showLoading(true)
        // The block reads the selected level and unit when it runs, not when the event arrives.
        fragment.getUserAllTask({
            fragment.getLessonTask(LevelUnitManager.getSelectedLevel(), LevelUnitManager.getSelectedUnit())
        })
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EvaluationFinishEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // The selection is reset before refreshData so that the refresh does not reuse the old
        // level and unit.
        LevelUnitManager.updateSelectedUnit(-1)
        LevelUnitManager.updateSelectedLevel(-1)

        fragment.refreshData()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: PaySuccessEvent) {
        EventBus.getDefault().removeStickyEvent(event)

        fragment.refreshData()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrailSuccessEvent) {
        EventBus.getDefault().removeStickyEvent(event)

        fragment.refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserPlanUpdateEvent) {
        // If there is no plan or no plan length, nothing happens. Example: with a plan of 600, a
        // studySecond of 720 and no share showing, showPunchIn is called; with a studySecond of
        // 500, only planSecond is updated.
        LevelUnitManager.getUserPlan()?.studySecondPlan?.let { plan ->
            val studyStateView: StudyStateView = fragment.view!!.findViewById(R.id.study_state_container)
            studyStateView.planSecond = plan
            if (!studyStateView.iShowingShare() &&
                    fragment.view!!.findViewById<StudyStateView>(R.id.study_state_container).studySecond >= plan) {
                fragment.view!!.findViewById<StudyStateView>(R.id.study_state_container).showPunchIn()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: UserInfoUpdateEvent) {
        fragment.setupHomeIcon()
    }

}
