/*
 * Room data-access interface for the mediafile table, looked up and deleted by url.
 */
package com.youdao.crackingenglish.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.youdao.crackingenglish.db.entity.MediaFile

@Dao
interface MediaFileDao {
    /**
     * Returns null when no row matches the url.
     */
    @Query("SELECT * FROM mediafile where url = (:url)")
    fun get(url: String): MediaFile?

    @Insert
    fun insert(vararg items: MediaFile)

    @Delete
    fun delete(vararg items: MediaFile)

    /**
     * Replaces any row with the same primary key, so repeated saves overwrite the row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(vararg items: MediaFile)

    /**
     * Clears every row in one statement.
     */
    @Query("DELETE FROM mediafile")
    fun deleteAll()

    @Query("DELETE FROM mediafile WHERE url = (:url)")
    fun delete(url: String)
}
