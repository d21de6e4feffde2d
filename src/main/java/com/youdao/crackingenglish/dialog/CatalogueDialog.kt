/*
 * Builds a bottom-sheet course catalogue in which each level is an expandable group of its units,
 * using the thoughtbot expandable RecyclerView adapter. show inflates the layout, wraps each
 * LevelUnit in a LevelGroup, hands the three listeners to CatalogAdapter and returns the dialog.
 * The adapter passes each group and child to its view holder. The holder asks LevelUnitManager
 * whether that level or unit is unlocked and picks a text colour and click behaviour from the
 * answer. Clicks on locked rows go to the locked-level or locked-unit listener instead of
 * expanding the group or opening the unit.
 */
package com.youdao.crackingenglish.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.getColorResource
import com.youdao.crackingenglish.manager.LevelUnitManager
import com.youdao.crackingenglish.manager.canTest
import com.youdao.crackingenglish.model.unit.Level
import com.youdao.crackingenglish.model.unit.LevelUnit
import com.youdao.crackingenglish.model.unit.Unit

object CatalogueDialog {

    /**
     * Returns the dialog whether or not it was shown. It is shown only when the context is an
     * Activity that is not finishing, so with any other Context the caller gets back a dialog that
     * is not yet visible.
     */
    fun show(context: Context,
             data: List<LevelUnit>,
             onUnitClickListener: OnUnitClickListener,
             onLockedLevelClickListener: OnLockedLevelClickListener,
             onLockedUnitClickListener: OnLockedUnitClickListener): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.view_catalogue, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // Each LevelUnit becomes one group whose children are its units, kept in the order of
        // data.
        val navigationAdapter = CatalogAdapter(data.map {
            LevelGroup(it)
        })
        navigationAdapter.onUnitClickListener = onUnitClickListener
        // MATCH_PARENT in both directions makes the catalogue view fill the bottom sheet's
        // CoordinatorLayout.
        val lp = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(view, lp)
        if (context is Activity && !context.isFinishing) {
            dialog.show()
        }
        navigationAdapter.onLockedLevelClickListener = onLockedLevelClickListener
        navigationAdapter.onLockedUnitClickListener = onLockedUnitClickListener
        // All three listener fields are set before the adapter is attached, so even the first bind
        // hands them to the holders.
        recyclerView.adapter = navigationAdapter
        return dialog
    }

    interface OnLockedLevelClickListener {
        fun onLockedLevelClick(view: View, level: Level)
    }

    /**
     * Stores the listeners as fields rather than constructor arguments; binds read whatever the
     * fields hold at bind time.
     */
    class CatalogAdapter(groups: List<LevelGroup>) : ExpandableRecyclerViewAdapter<LevelViewHolder, UnitViewHolder>(groups) {
        var onUnitClickListener: OnUnitClickListener? = null

        var onLockedLevelClickListener: OnLockedLevelClickListener? = null

        var onLockedUnitClickListener: OnLockedUnitClickListener? = null

        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_catalogue_level, parent, false)
            return LevelViewHolder(view)
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_catalogue_unit, parent, false)
            return UnitViewHolder(view)
        }

        override fun onBindChildViewHolder(holder: UnitViewHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            // The child cast holds because LevelGroup is an ExpandableGroup of Unit. The level
            // cast requires every LevelUnit given to show to be a Level, or binding a unit throws
            // ClassCastException.
            val unit = group.items[childIndex] as Unit
            holder.setData(unit, (group as LevelGroup).levelUnit as Level, onUnitClickListener, onLockedUnitClickListener)
        }

        override fun onBindGroupViewHolder(holder: LevelViewHolder, flatPosition: Int, group: ExpandableGroup<*>?) {
            holder.setData(group as LevelGroup, onLockedLevelClickListener)
        }
    }

    /**
     * The group title is the level's name and its children are the level's units; the library uses
     * these for expand and collapse.
     */
    class LevelGroup(val levelUnit: LevelUnit) : ExpandableGroup<Unit>(levelUnit.name, levelUnit.units)

    class LevelViewHolder(itemView: View) : GroupViewHolder(itemView) {
        private var data: LevelGroup? = null
        private var onLockedLevelClickListener: OnLockedLevelClickListener? = null

        fun setData(data: LevelGroup, onLockedLevelClickListener: OnLockedLevelClickListener?) {
            this.data = data

            // A level that is not online shows its title formatted into the level_not_online
            // string resource instead of the bare title.
            val levelName = if (data.levelUnit.isOnline) {
                data.title
            } else {
                itemView.resources.getString(R.string.level_not_online, data.title)
            }
            // For example, an online level with levelId 3 and name Basics shows "Level 3  Basics",
            // with two spaces before the name.
            itemView.findViewById<TextView>(R.id.level_text_view).text = "Level ${data.levelUnit.levelId}  $levelName"
            this.onLockedLevelClickListener = onLockedLevelClickListener

            // A locked level shows the lock icon in place of the fold arrow and uses the disabled
            // colour; an unlocked one shows the reverse.
            if (isLocked()) {
                itemView.findViewById<ImageView>(R.id.lock_icon).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.fold_icon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.level_text_view).setTextColor(disabledTextColor)
            } else {
                itemView.findViewById<ImageView>(R.id.lock_icon).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.fold_icon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.level_text_view).setTextColor(normalTextColor)
            }
        }

        /**
         * True when LevelUnitManager denies permission for the level. It is also true when data or
         * its levelId is null, because the null result of let is not false, so a holder counts as
         * locked before its first setData.
         */
        private fun isLocked(): Boolean {
            return data?.levelUnit?.levelId?.let {
                !LevelUnitManager.hasPermission(it)
            } != false
        }

        override fun onClick(v: View) {
            // With a listener set, a click on a locked level is consumed and the group does not
            // toggle. With no listener, a locked level still expands through super.onClick.
            if (onLockedLevelClickListener != null && isLocked() && data != null) {
                onLockedLevelClickListener?.onLockedLevelClick(v, data!!.levelUnit as Level)
                return
            }
            super.onClick(v)
        }

        override fun expand() {
            super.expand()
            // Turns the fold icon from 360 to 180 degrees around its centre over 300 ms. fillAfter
            // keeps it turned once the animation ends.
            val animation = RotateAnimation(360.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.duration = 300;
            animation.fillAfter = true;
            itemView.findViewById<ImageView>(R.id.fold_icon).animation = animation
        }

        override fun collapse() {
            super.collapse()
            // Turns the icon back from 180 to 360 degrees, the reverse of expand, so the arrow
            // returns to its starting angle.
            val animation = RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.duration = 300;
            animation.fillAfter = true;
            itemView.findViewById<ImageView>(R.id.fold_icon).animation = animation
        }

    }

    class UnitViewHolder(itemView: View) : ChildViewHolder(itemView) {
        private var unit: Unit? = null
        private var level: Level? = null

        fun setData(unit: Unit, level: Level, onUnitClickListener: OnUnitClickListener?, onLockedUnitClickListener: OnLockedUnitClickListener?) {
            // A level-evaluation unit gets a fixed bilingual label instead of its own English and
            // Chinese names.
            if (unit.isLevelEvaluation) {
                itemView.findViewById<TextView>(R.id.unit_text_view).text = "Level test  等级测试"
            } else {
                itemView.findViewById<TextView>(R.id.unit_text_view).text = "${unit.name}  ${unit.nameCHN}"
            }
            this.unit = unit
            this.level = level
            // The click listener is replaced on every bind because holders are recycled. Otherwise
            // a recycled row could keep the click action of a unit it showed before.
            if (isLock()) {
                itemView.findViewById<TextView>(R.id.unit_text_view).setTextColor(disabledTextColor)
                itemView.setOnClickListener {
                    onLockedUnitClickListener?.onLockedUnitClick(itemView, unit, level)
                }
            } else {
                LevelUnitManager.getUserPlan()
                // A unit is highlighted only when both the selected level and the selected unit
                // match it. An unlocked unit that does not match gets the normal colour.
                if (LevelUnitManager.getSelectedLevel() == unit.levelId
                        && LevelUnitManager.getSelectedUnit() == unit.unitId) {
                    itemView.findViewById<TextView>(R.id.unit_text_view).setTextColor(selectedTextColor)
                } else {
                    itemView.findViewById<TextView>(R.id.unit_text_view).setTextColor(normalTextColor)
                }
                itemView.setOnClickListener {
                    onUnitClickListener?.onUnitClick(itemView, unit, level)
                }
            }
        }

        /**
         * Locked also covers a null unit. A level test is locked when main-course permission is
         * missing, when the user plan is null, or when the plan does not allow a test for that
         * level; ordinary units depend only on hasPermission for their level and unit.
         */
        private fun isLock(): Boolean {
            return unit?.let { unit ->
                if (unit.isLevelEvaluation) {
                    // 需要主课程的权限，且学习计划允许该等级测试
                    !LevelUnitManager.hasMainCoursePermission() || LevelUnitManager.getUserPlan()?.let {
                        !it.canTest(unit.levelId)
                    } != false
                } else {
                    !LevelUnitManager.hasPermission(unit.levelId, unit.unitId)
                }
            } != false
        }
    }

    interface OnLockedUnitClickListener {
        fun onLockedUnitClick(view: View, unit: Unit, level: Level)
    }

    interface OnUnitClickListener {
        fun onUnitClick(view: View, unit: Unit, level: Level)
    }

    /**
     * The three colours are resolved once, on first use, and then shared by every holder in every
     * dialog.
     */
    private val normalTextColor by lazy {
        R.color.catalog_text_normal.getColorResource()
    }

    private val disabledTextColor by lazy {
        R.color.catalog_text_disable.getColorResource()
    }

    private val selectedTextColor by lazy {
        R.color.catalog_text_selected.getColorResource()
    }

}
