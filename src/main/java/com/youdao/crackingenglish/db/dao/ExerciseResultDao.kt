/*
 * Room data-access interface for the exerciseresult table, keyed by exerciseId, with lookups,
 * vararg writes and deletes.
 */
package com.youdao.crackingenglish.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.youdao.crackingenglish.db.entity.ExerciseResult

@Dao
interface ExerciseResultDao {
    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM exerciseresult where exerciseId = (:exerciseId)")
    fun get(exerciseId: String): ExerciseResult?

    @Insert
    fun insert(vararg items: ExerciseResult)

    @Delete
    fun delete(vararg items: ExerciseResult)

    /**
     * Rows are matched by primary key. Items that have no stored row leave the table unchanged.
     */
    @Update
    fun update(vararg items: ExerciseResult)

    /**
     * REPLACE deletes any row with the same primary key and then inserts the new one, so one call
     * covers both a first save and later changes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(vararg items: ExerciseResult)

    @Query("DELETE FROM exerciseresult")
    fun deleteAll()

    /**
     * Removes a row by id without needing a loaded entity.
     */
    @Query("DELETE FROM exerciseresult WHERE exerciseId = (:exerciseId)")
    fun delete(exerciseId: String)
}
