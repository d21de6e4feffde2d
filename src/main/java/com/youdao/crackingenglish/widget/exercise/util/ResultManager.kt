package com.youdao.crackingenglish.widget.exercise.util

import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.db.MainDatabase
import com.youdao.crackingenglish.db.dao.ExerciseResultDao
import com.youdao.crackingenglish.db.entity.ExerciseResult
import java.lang.ref.WeakReference

object ResultManager {
    /**
     * Only one listener is held, and weakly, so it does not keep its owner alive. Setting a new
     * one replaces the old.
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

    internal fun delete(item: ExerciseResult) {
        // The cache entry is dropped first, so the next exercise() call starts a fresh result.
        store.remove(item.exerciseId)
        item.markUploadFinished()
        dao.delete(item)
        notifyResultChanged(item)
    }

    private fun notifyResultChanged(item: ExerciseResult) {
        resultChangeListener?.get()?.onResultChanged(item)
    }

    fun setResultChangeListener(resultChangeListener: ResultChangeListener) {
        this.resultChangeListener = WeakReference<ResultChangeListener>(resultChangeListener)
    }

    /**
     * Maps a 0-100 score to 2 (>= 80), 1 (>= 60) or 0 (below 60). Gives -1 when there is no score.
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
