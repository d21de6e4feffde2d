/*
 * Keeps per-user course state in memory, backed by preferences: the main and trial authorities,
 * the plan, stats, day record, selected level and unit, and a new-registration flag. Each getter
 * loads its value lazily the first time its field is null or -1, and each update writes both the
 * field and storage. Objects are stored as Gson JSON under keys that makeKey prefixes with the
 * current user id. The category config and the max available level use plain keys shared by all
 * users. Permission checks combine the cached authorities with the plan's current level and unit.
 */
package com.youdao.crackingenglish.manager

import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.youdao.crackingenglish.common.gson.GsonInstance
import com.youdao.crackingenglish.model.payment.Authority
import com.youdao.crackingenglish.model.payment.PermissionStatus
import com.youdao.crackingenglish.model.user.CategoryInfo
import com.youdao.crackingenglish.model.user.User
import com.youdao.crackingenglish.model.user.UserDay
import com.youdao.crackingenglish.model.user.UserPlan
import com.youdao.crackingenglish.model.user.UserStat
import com.youdao.tools.PreferenceUtil
import java.lang.reflect.Type

object LevelUnitManager {
    private var mainAuthority: Authority? = null
    private var trialAuthority: Authority? = null
    private var userPlan: UserPlan? = null
    private var userStat: UserStat? = null
    private var userDay: UserDay? = null
    /**
     * -1 marks a selection that has not been loaded or chosen yet; the getters use it as that
     * sentinel.
     */
    private var selectedLevel = -1
    private var selectedUnit = -1

    private var categoryConfig: HashMap<String, CategoryInfo>? = null

    private var isNewRegister: Boolean? = null

    private var maxAvailableLevel = -1

    /**
     * Routes an authority by its productType; a null authority or any other product type is
     * ignored.
     */
    fun updateAuthority(data: Authority?) {
        if (data != null) {
            if ("MAIN_COURSE" == data.productType) {
                updateMainAuthority(data)
            } else if ("MAIN_COURSE_TRIAL" == data.productType) {
                updateTrialAuthority(data)
            }
        }
    }

    /**
     * A null authority leaves the field null, so the next getMainAuthority reads storage again.
     */
    fun updateMainAuthority(data: Authority?) {
        mainAuthority = data
        saveWithUser("main_authority", data)
    }

    fun updateTrialAuthority(data: Authority?) {
        trialAuthority = data
        saveWithUser("trial_authority", data)
    }

    fun getMainAuthority(): Authority? {
        if (mainAuthority == null)
            mainAuthority = readWithUser("main_authority", Authority::class.java)
        return mainAuthority
    }

    fun getTrialAuthority(): Authority? {
        if (trialAuthority == null)
            trialAuthority = readWithUser("trial_authority", Authority::class.java)
        return trialAuthority
    }

    fun updateUserPlan(data: UserPlan) {
        userPlan = data
        saveWithUser("user_plan", data)
    }

    fun getUserPlan(): UserPlan? {
        if (userPlan == null) {
            userPlan = readWithUser("user_plan", UserPlan::class.java)
        }
        return userPlan
    }

    fun updateUserStat(data: UserStat) {
        userStat = data
        saveWithUser("user_stat", data)
    }

    fun getUserStat(): UserStat? {
        if (userStat == null) {
            userStat = readWithUser("user_stat", UserStat::class.java)
        }
        return userStat
    }

    fun updateUserDay(data: UserDay) {
        userDay = data
        saveWithUser("user_day", data)
    }

    fun getUserDay(): UserDay? {
        if (userDay == null) {
            userDay = readWithUser("user_day", UserDay::class.java)
        }
        return userDay
    }

    /**
     * When neither memory nor storage holds a choice, the plan's curLevel is returned without
     * being cached, so later plan updates still show through.
     */
    fun getSelectedLevel(): Int {
        if (selectedLevel == -1) {
            selectedLevel = PreferenceUtil.getInt(makeKey("selected_level"), -1)
        }
        if (selectedLevel == -1) {
            val userPlan = getUserPlan()
            if (userPlan != null) {
                return userPlan.curLevel
            }
        }
        return selectedLevel
    }

    fun updateSelectedLevel(level: Int) {
        selectedLevel = level
        PreferenceUtil.putInt(makeKey("selected_level"), level)
    }

    /**
     * Falls back to the plan's curUnit in the same way as getSelectedLevel, also without caching
     * it.
     */
    fun getSelectedUnit(): Int {
        if (selectedUnit == -1) {
            selectedUnit = PreferenceUtil.getInt(makeKey("selected_unit"), -1)
        }
        if (selectedUnit == -1) {
            val userPlan = getUserPlan()
            if (userPlan != null) {
                return userPlan.curUnit
            }
        }
        return selectedUnit
    }

    fun updateSelectedUnit(unit: Int) {
        selectedUnit = unit
        PreferenceUtil.putInt(makeKey("selected_unit"), unit)
    }

    /**
     * A null value is written as a null string; read treats a missing or empty string as nothing
     * stored.
     */
    private fun save(key: String, value: Any?) {
        val json = if (value != null) GsonInstance.get().toJson(value) else null
        PreferenceUtil.putString(key, json)
    }

    private fun saveWithUser(key: String, value: Any?) {
        save(makeKey(key), value)
    }

    /**
     * Malformed JSON is logged and yields null, so callers behave as if nothing were stored.
     */
    private fun <T> read(key: String, tClass: Class<T>): T? {
        val json = PreferenceUtil.getString(key, null)
        if (!TextUtils.isEmpty(json)) {
            try {
                return GsonInstance.get().fromJson(json, tClass)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * This Type overload serves generic targets such as the category map, which a Class cannot
     * describe.
     */
    private fun <T> readWithUser(key: String, type: Type): T? {
        return read(makeKey(key), type)
    }

    private fun <T> read(key: String, type: Type): T? {
        val json = PreferenceUtil.getString(key, null)
        if (!TextUtils.isEmpty(json)) {
            try {
                return GsonInstance.get().fromJson(json, type)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun <T> readWithUser(key: String, tClass: Class<T>): T? {
        return read(makeKey(key), tClass)
    }

    // Prefixes the key with the current user's id so each user keeps separate data.
    private fun makeKey(key: String) = User.getInstance().userId + "_" + key


    /**
     * With main course permission and a plan at level 3 unit 2: level 2 with any unit is true,
     * level 3 unit 2 is true, level 3 unit 3 is false, and level 4 is false. Without it, only the
     * exact current level is open, and only its current unit when a unit is given. No plan means
     * false.
     */
    fun hasPermission(level: Int, unit: Int? = null): Boolean {
        val userPlan = getUserPlan()
        userPlan?.let {
            if (hasMainCoursePermission()) {
                if (level < it.curLevel) {
                    return true
                }
                if (level == it.curLevel) {
                    return unit == null || unit <= it.curUnit
                }
            } else {
                if (level == it.curLevel) {
                    return unit == null || unit == it.curUnit
                }
            }
        }
        return false
    }

    /**
     * An authority counts when it is permanent or not expired; a missing authority counts as no
     * permission.
     */
    fun hasMainCoursePermission(): Boolean {
        getMainAuthority()?.let {
            return it.permanent || !it.isExpired
        }
        return false
    }

    fun hasTrialCoursePermission(): Boolean {
        getTrialAuthority()?.let {
            return it.permanent || !it.isExpired
        }
        return false
    }

    /**
     * The main authority wins once it exists: even when expired it gives EXPIRED and the trial is
     * never consulted. An expired or missing trial falls through to NOT_BUY_OR_TRIAL.
     */
    fun getPermissionStatus(): PermissionStatus {
        getMainAuthority()?.let {
            if (it.permanent || !it.isExpired) {
                return PermissionStatus.BUYED
            } else {
                return PermissionStatus.EXPIRED
            }
        }
        getTrialAuthority()?.let {
            if (it.permanent || !it.isExpired) {
                return PermissionStatus.TRIAL
            }
        }
        return PermissionStatus.NOT_BUY_OR_TRIAL
    }

    /**
     * Zero and negative values are ignored, so the stored limit only ever changes to a positive
     * level.
     */
    fun updateMaxAvailableLevel(data: Int) {
        if (data > 0) {
            this.maxAvailableLevel = data
            PreferenceUtil.putInt("max_available_level", data)
        }
    }

    fun getMaxAvailableLevel(): Int {
        if (maxAvailableLevel == -1) {
            // Falls back to 8 when nothing has been stored.
            maxAvailableLevel = PreferenceUtil.getInt("max_available_level", 8)
        }
        return maxAvailableLevel
    }

    /**
     * With no plan, the user is never reported as being over the limit.
     */
    fun isOverMaxAvailableLevel(): Boolean {
        getUserPlan()?.let {
            return it.curLevel > getMaxAvailableLevel()
        }
        return false
    }

    /**
     * Never returns null: a missing or unparsable config becomes a cached empty map. The cached
     * instance itself is returned, so callers that mutate it change the cache.
     */
    fun getCategoryConfig(): HashMap<String, CategoryInfo> {
        if (categoryConfig == null) {
            val type: Type = object : TypeToken<HashMap<String, CategoryInfo>>() {}.type
            categoryConfig = read<HashMap<String, CategoryInfo>>("category_config", type)
        }
        if (categoryConfig == null) {
            categoryConfig = HashMap()
        }
        return categoryConfig!!
    }

    /**
     * Merges instead of replacing: entries under other keys stay, matching keys are overwritten,
     * and the whole merged map is saved.
     */
    fun updateCategoryConfig(data: Map<String, CategoryInfo>) {
        val config = getCategoryConfig()
        config.putAll(data)
        save("category_config", config)
    }

    fun setNewRegister(isNew: Boolean) {
        isNewRegister = isNew
        PreferenceUtil.putBoolean(makeKey("new_register"), isNew)
    }

    /**
     * Defaults to false when the flag was never set for this user.
     */
    fun isNewRegister(): Boolean {
        if (isNewRegister == null)
            isNewRegister = PreferenceUtil.getBoolean(makeKey("new_register"), false)
        return isNewRegister!!
    }

    /**
     * An unknown name gets a placeholder whose first argument is -1 and whose text asks the user
     * to restart the app to update.
     */
    fun getCategoryInfo(name: String): CategoryInfo {
        return getCategoryConfig()[name]
                ?: CategoryInfo(-1, "未知练习，请重启app以更新", "", "")
    }

    /**
     * Star count rises one step for every ten points from 60 up: 59 gives 0, 85 gives 3, and 90 or
     * more gives 4.
     */
    fun getStarNum(score: Int): Int {
        return if (score >= 90)
            4
        else if (score >= 80)
            3
        else if (score >= 70)
            2
        else if (score >= 60)
            1
        else
            0
    }
}

/**
 * Any level below the current one can be tested, and the current level only when the plan needs a
 * level evaluation. For example, with curLevel 3, canTest(2) is true and canTest(4) is false.
 */
fun UserPlan.canTest(forLevel: Int): Boolean {
    return forLevel < curLevel || (forLevel == curLevel && isNeedLevelEvaluation)
}
