/*
 * Consumes the level and unit list: it rejects a failed response, appends one evaluation unit to
 * every level and hands the list to the fragment on the main thread. Once the fragment has fetched
 * the user's tasks, it picks the level and unit to open and loads that unit's evaluation result or
 * lesson task.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.unit.Unit
import com.youdao.crackingenglish.network.api.LevelUnitApiService
import com.youdao.crackingenglish.network.response.BadResponseException

import io.reactivex.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ListLevelUnitsConsumer(private val fragment: MainFragment) : Consumer<LevelUnitApiService.Responses.ListLevelUnit> {
    override fun accept(response: LevelUnitApiService.Responses.ListLevelUnit) {
        // Throwing here stops the method before any list is changed or handed on.
        if (!response.isOk()) {
            throw BadResponseException(response)
        }
        // Append a level evaluation unit after the last unit of every level
        for (levelUnit in response.levelUnits) {
            val u = Unit()
            u.isLevelEvaluation = true
            u.levelId = levelUnit.levelId
            // The evaluation unit takes the next id after the last unit: last id 5 gives 6. A
            // level with no units gets a list holding only this unit, with id 0.
            val units = levelUnit.units ?: ArrayList<Unit>().also { levelUnit.units = it }
            u.unitId = if (units.isNotEmpty()) units[units.size - 1].unitId + 1 else 0
            units.add(u)
        }
        // The launch only schedules the setup, so the getUserAllTask call below can start before
        // setupListLevelUnit has run.
        GlobalScope.launch(Dispatchers.Main) {
            fragment.setupListLevelUnit(response.levelUnits)
        }
        fragment.getUserAllTask {
            // Without main course permission, the user plan's current level and unit replace any
            // stored selection. A null plan leaves the selection as it is.
            if (!LevelUnitManager.hasMainCoursePermission()) {
                LevelUnitManager.getUserPlan()?.let {
                    LevelUnitManager.updateSelectedLevel(it.curLevel)
                    LevelUnitManager.updateSelectedUnit(it.curUnit)
                }
            }
            var targetLevel = LevelUnitManager.getSelectedLevel()
            // A stored value of -1 means nothing is selected, so level 1 and unit 1 are used and
            // saved.
            if (targetLevel == -1) {
                targetLevel = 1
                LevelUnitManager.updateSelectedLevel(targetLevel)
            }
            var targetUnit = LevelUnitManager.getSelectedUnit()
            if (targetUnit == -1) {
                targetUnit = 1
                LevelUnitManager.updateSelectedUnit(targetUnit)
            }
            val maxAvailableLevel = LevelUnitManager.getMaxAvailableLevel()
            // For example, selected level 4 with maximum available level 2 becomes level 2, unit
            // 1.
            if (targetLevel > maxAvailableLevel) {
                targetLevel = maxAvailableLevel
                targetUnit = 1
                LevelUnitManager.updateSelectedLevel(targetLevel)
                LevelUnitManager.updateSelectedUnit(targetUnit)
            }
            // If findUnit returns null, the lesson task is requested for the chosen level and
            // unit.
            val userCurUnit = fragment.findUnit(targetLevel, targetUnit)
            if (userCurUnit != null && userCurUnit.isLevelEvaluation) {
                fragment.getLevelEvaluationResult(targetLevel)
            } else {
                fragment.getLessonTask(targetLevel, targetUnit)
            }
        }
    }

}
