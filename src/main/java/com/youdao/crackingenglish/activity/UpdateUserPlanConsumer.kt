/*
 * Checks a fetched user plan, stores it in LevelUnitManager, then starts the evaluation on the
 * main thread.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.network.api.UserApiService
import com.youdao.crackingenglish.network.response.BadResponseException
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UpdateUserPlanConsumer(private val activity: ExerciseActivity) : Consumer<UserApiService.Responses.GetUserPlan> {
    override fun accept(plan: UserApiService.Responses.GetUserPlan) {
        // A non-ok response throws, so the plan is not stored and the failure goes to the stream's
        // error path.
        if (!plan.isOk()) throw BadResponseException(plan)
        LevelUnitManager.updateUserPlan(plan.userPlan)
        GlobalScope.launch(Dispatchers.Main) { activity.startEvaluation() }
    }
}
