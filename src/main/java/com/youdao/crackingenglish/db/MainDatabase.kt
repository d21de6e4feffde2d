/*
 * Declares a Room database at schema version 1 with MediaFile and ExerciseResult tables and
 * exposes one DAO for each. The companion object hands out one shared instance per process, built
 * on first request and cached in a volatile field.
 */
package com.youdao.crackingenglish.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.youdao.crackingenglish.db.dao.ExerciseResultDao
import com.youdao.crackingenglish.db.dao.MediaFileDao
import com.youdao.crackingenglish.db.entity.ExerciseResult
import com.youdao.crackingenglish.db.entity.MediaFile

/**
 * Main database description.
 */
@Database(entities = arrayOf(MediaFile::class, ExerciseResult::class), version = 1)
abstract class MainDatabase: RoomDatabase() {
    abstract fun mediaFileDao(): MediaFileDao

    abstract fun exerciseResultDao(): ExerciseResultDao

    companion object {

        // For Singleton instantiation
        @Volatile private var instance: MainDatabase? = null

        /**
         * Only the context given on the first call builds the database; later calls ignore their
         * argument and return the cached instance.
         */
        fun getInstance(context: Context): MainDatabase {
            // The unlocked read skips locking once the instance exists. The second null check
            // inside synchronized stops two threads that both saw null from each building a
            // database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        // Create the database, allowing queries on the main thread.
        private fun buildDatabase(context: Context): MainDatabase {
            return Room.databaseBuilder(context, MainDatabase::class.java, DATABASE_NAME)
                    .addCallback(object : Callback() {
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                        }
                    })
                    .allowMainThreadQueries()
                    .build()
        }
    }
}

/**
 * Room uses this as the file name of the SQLite database on disk.
 */
const val DATABASE_NAME = "content"
