/*
 * Handles a unit tap in the catalogue by storing the unit's level and unit as the selection in
 * LevelUnitManager. It then asks the fragment to load either the level evaluation result or the
 * lesson task, and closes the catalogue dialog, if there is one.
 */
package com.youdao.crackingenglish.fragment

import android.view.View

import com.youdao.crackingenglish.dialog.CatalogueDialog
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.model.unit.Level
import com.youdao.crackingenglish.model.unit.Unit

class CatalogueUnitClickListener(private val fragment: MainFragment) : CatalogueDialog.OnUnitClickListener {
    override fun onUnitClick(view: View, unit: Unit, level: Level) {
        fragment.showLoading()
        LevelUnitManager.updateSelectedLevel(unit.levelId)
        LevelUnitManager.updateSelectedUnit(unit.unitId)
        if (unit.isLevelEvaluation) {
            fragment.getLevelEvaluationResult(unit.levelId)
        } else {
            fragment.getLessonTask(unit.levelId, unit.unitId)
        }
        fragment.catalogueDialog?.dismiss()
    }
}
