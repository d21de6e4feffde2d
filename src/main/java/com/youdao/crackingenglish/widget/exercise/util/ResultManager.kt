/*
 * Keeps each exercise's result, scores its pages and submits the total. exercise() loads a result
 * from the database once and caches it in memory, so later calls return the same object. save and
 * delete write through to the dao and notify the single registered listener. The ExerciseResult
 * extensions route through this object: addScore weights a page score, addOralScore stores
 * speaking marks, and submitForNormalExercise turns page scores into a percentage sent with the
 * pending page list.
 */
package com.youdao.crackingenglish.widget.exercise.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.db.MainDatabase
import com.youdao.crackingenglish.db.dao.ExerciseResultDao
import com.youdao.crackingenglish.db.entity.ExerciseResult
import com.youdao.crackingenglish.model.lesson.Exercise
import com.youdao.crackingenglish.network.api.ContentApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import io.reactivex.Observable
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import org.json.JSONObject

const val GOOD_SCORE = 80
const val PASS_SCORE = 60

object ResultManager {
    /**
     * Held weakly so the manager does not keep the listener alive; once it is collected, changes
     * go unreported.
     */
    private var resultChangeListener: WeakReference<ResultChangeListener>? = null

    private val dao: ExerciseResultDao = MainDatabase.getInstance(Env.context()).exerciseResultDao()

    // 不持久化 { exerciseId: ExerciseResult }
    private val store = hashMapOf<String, ExerciseResult>()

    interface ResultChangeListener {
        fun onResultChanged(result: ExerciseResult)
    }

    /**
     * Results are cached in memory per exerciseId. The first request loads the stored result, or
     * creates an empty one, and caches it.
     */
    fun exercise(exerciseId: String): ExerciseResult {
        var result = store[exerciseId]
        if (result != null) {
            return result
        }
        result = dao.get(exerciseId) ?: ExerciseResult(exerciseId)
        store[exerciseId] = result
        return result
    }

    internal fun save(item: ExerciseResult) {
        dao.insertOrUpdate(item)
        notifyResultChanged(item)
    }

    /**
     * Removing the cache entry makes the next exercise() call for this id query the dao again.
     */
    internal fun delete(item: ExerciseResult) {
        store.remove(item.exerciseId)
        item.markUploadFinished()
        dao.delete(item)
        notifyResultChanged(item)
    }

    private fun notifyResultChanged(item: ExerciseResult) {
        resultChangeListener?.get()?.onResultChanged(item)
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setResultChangeListener(resultChangeListener: ResultChangeListener) {
        this.resultChangeListener = WeakReference<ResultChangeListener>(resultChangeListener)
    }

    /**
     * Maps a 0–100 score to a result type: 80 and above gives 2, 60 to 79 gives 1, below 60 gives
     * 0, and null gives -1.
     */
    fun getResultType(hundredMarkScore: Int?): Int {
        hundredMarkScore?.let {
            return if (it >= GOOD_SCORE) {
                2
            } else if (it >= PASS_SCORE) {
                1
            } else {
                0
            }
        }
        return -1
    }

}

fun ExerciseResult.save() {
    ResultManager.save(this)
}

fun ExerciseResult.delete() {
    ResultManager.delete(this)
}

/**
 * Scales maxScore by the percentage, then cuts 20% for a retry and another 20% for shown keywords.
 * Example: maxScore 10, score 90, both flags set: 9.0 × 0.8 × 0.8 = 5.76, stored as 6, and type 2
 * is returned.
 */
fun ExerciseResult.addScore(
        pageId: String,
        maxScore: Int,
        hundredMarkScore: Int,
        hasRetry: Boolean = false,
        hasShownKeyWords: Boolean = false
): Int {
    var finalScore = maxScore * hundredMarkScore / 100f
    if (hasRetry) {
        finalScore *= 0.8f
    }
    if (hasShownKeyWords) {
        finalScore *= 0.8f
    }
    addScore(pageId, Math.round(finalScore), hundredMarkScore)
    return ResultManager.getResultType(hundredMarkScore)
}

fun ExerciseResult.getResultType(pageId: String): Int {
    return ResultManager.getResultType(hundredMarkScoreList[pageId])
}

/**
 * Missing fields default to 0, and the values are inserted as raw JSON text. The entry goes into
 * the result cached for this exerciseId, which is not necessarily this instance.
 */
fun ExerciseResult.addOralScore(pageId: String, resultJSONObject: JSONObject?) {
    val pronunciation = resultJSONObject?.optString("pronunciation", null) ?: "0"
    val fluency = resultJSONObject?.optString("fluency", null) ?: "0"
    ResultManager.exercise(this.exerciseId).oralScoreList[pageId] = "{\"PRONUNCIATION\":$pronunciation,\"FLUENT\":$fluency}"
}

/**
 * 提交成绩
 */
@Throws(IllegalArgumentException::class)
fun ExerciseResult.submitForNormalExercise(
        exercise: Exercise
): Observable<ContentApiService.Responses.UpdateExerciseScore> {

    // 第一步计算总分
    exercise.pageList?.let { pageList->
        var totalMaxScore = 0
        for (page in pageList) {
            totalMaxScore += page.score
        }
        var gainScore = 0
        for ((_, value) in this.pageScoreList) {
            gainScore += value
        }

        // A non-null but empty page list arrives here with a total of 0 and throws.
        if (totalMaxScore <= 0 || gainScore < 0) {
            val msg = if (totalMaxScore <= 0) {
                "totalMaxScore is in wrong state"
            } else {
                "gainScore is in wrong state"
            }
            throw IllegalArgumentException(msg)
        }

        // Example: 45 of 60 points gives 75; 70 of 60 would give 117 and is capped to 100 below.
        var percentScore = (gainScore * 100f / totalMaxScore).roundToInt()

        percentScore = Math.min(percentScore, 100)

        return ApiServiceProviders.ofSign().get(ContentApiService::class.java)
            .updateExerciseScore(
                this.exerciseId,
                percentScore,
                this.getStudySecond(),
                this.getRecordSecond(),
                getPageScoreListString(),
                lastUpdateTime
            )
    } ?: throw IllegalArgumentException("pageList is empty")
}

/**
 * Builds a JSON array of {"id", "s"} objects and skips pages already marked uploaded, so only
 * pending scores are sent.
 */
fun ExerciseResult.getPageScoreListString(): String {
    val arr = JsonArray()
    this.pageScoreList.forEach { (key, value) ->
        if (!isPageScoreUploaded(key)) {
            arr.add(JsonObject().apply {
                addProperty("id", key)
                addProperty("s", value)
            })
        }
    }

    return arr.toString()
}
