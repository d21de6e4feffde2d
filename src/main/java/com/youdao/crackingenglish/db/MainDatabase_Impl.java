/*
 * Builds the SQLite open helper for the app's Room database, which has two tables: MediaFile keyed
 * by url and ExerciseResult keyed by exerciseId. createOpenHelper wraps a RoomOpenHelper delegate
 * whose callbacks create, drop and validate those tables. Its onOpen stores the open database and
 * starts the invalidation tracker before passing the event to registered callbacks. The tracker
 * watches both tables, clearAllTables empties them in one transaction, and both DAO getters share
 * this database object.
 */
package com.youdao.crackingenglish.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.youdao.crackingenglish.db.dao.ExerciseResultDao;
import com.youdao.crackingenglish.db.dao.ExerciseResultDao_Impl;
import com.youdao.crackingenglish.db.dao.MediaFileDao;
import com.youdao.crackingenglish.db.dao.MediaFileDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room.databaseBuilder loads this class by name (the database class name plus "_Impl"). It makes
 * the schema of version 1 and hands out one instance of each DAO.
 */
@SuppressWarnings("unchecked")
public class MainDatabase_Impl extends MainDatabase {
  /**
   * Built lazily by mediaFileDao; volatile so that the double-checked lock publishes a fully built
   * DAO to other threads.
   */
  private volatile MediaFileDao _mediaFileDao;

  /**
   * Built lazily by exerciseResultDao under the same volatile double-checked scheme.
   */
  private volatile ExerciseResultDao _exerciseResultDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper writes the identity hash into room_master_table on create and checks it on
    // every open, so a file made from another schema fails instead of being misread.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs when the database file is first created, making both tables and a non-unique index on
      // ExerciseResult.exerciseId.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaFile` (`url` TEXT NOT NULL, `filePath` TEXT, `length` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ExerciseResult` (`exerciseId` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `pageScoreList` TEXT, `hundredMarkScoreList` TEXT, `oralScoreList` TEXT, `uploadedScoreList` TEXT, `studyTime` INTEGER NOT NULL, `recordTime` INTEGER NOT NULL, PRIMARY KEY(`exerciseId`))");
        _db.execSQL("CREATE  INDEX `index_ExerciseResult_exerciseId` ON `ExerciseResult` (`exerciseId`)");
      }

      // Used when the schema is rebuilt instead of migrated; the table names must stay in step
      // with those in createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `MediaFile`");
        _db.execSQL("DROP TABLE IF EXISTS `ExerciseResult`");
      }

      // Forwards creation to each callback registered on the builder; mCallbacks is null when none
      // were added, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open: the handle is kept in mDatabase and the invalidation tracker is set up
      // on it before registered callbacks see the database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      /**
       * Runs after a migration and compares each table with the entity it stands for.
       */
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, type affinity, whether it is NOT NULL, and its position in the
        // primary key, 0 when not part of it; url is position 1, the only key column.
        final HashMap<String, TableInfo.Column> _columnsMediaFile = new HashMap<String, TableInfo.Column>(3);
        _columnsMediaFile.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsMediaFile.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        _columnsMediaFile.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaFile = new TableInfo("MediaFile", _columnsMediaFile, _foreignKeysMediaFile, _indicesMediaFile);
        // TableInfo.read describes the live table, so equals compares its columns, foreign keys
        // and indices with the expected ones.
        final TableInfo _existingMediaFile = TableInfo.read(_db, "MediaFile");
        // Any difference, for example filePath turning NOT NULL, stops the open with an exception
        // that prints both descriptions.
        if (! _infoMediaFile.equals(_existingMediaFile)) {
          throw new IllegalStateException("Migration didn't properly handle MediaFile(com.youdao.crackingenglish.db.entity.MediaFile).\n"
                  + " Expected:\n" + _infoMediaFile + "\n"
                  + " Found:\n" + _existingMediaFile);
        }
        final HashMap<String, TableInfo.Column> _columnsExerciseResult = new HashMap<String, TableInfo.Column>(8);
        _columnsExerciseResult.put("exerciseId", new TableInfo.Column("exerciseId", "TEXT", true, 1));
        _columnsExerciseResult.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0));
        _columnsExerciseResult.put("pageScoreList", new TableInfo.Column("pageScoreList", "TEXT", false, 0));
        _columnsExerciseResult.put("hundredMarkScoreList", new TableInfo.Column("hundredMarkScoreList", "TEXT", false, 0));
        _columnsExerciseResult.put("oralScoreList", new TableInfo.Column("oralScoreList", "TEXT", false, 0));
        _columnsExerciseResult.put("uploadedScoreList", new TableInfo.Column("uploadedScoreList", "TEXT", false, 0));
        _columnsExerciseResult.put("studyTime", new TableInfo.Column("studyTime", "INTEGER", true, 0));
        _columnsExerciseResult.put("recordTime", new TableInfo.Column("recordTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExerciseResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExerciseResult = new HashSet<TableInfo.Index>(1);
        // The index is expected too: a migrated table lacking index_ExerciseResult_exerciseId
        // fails this check just as a wrong column would.
        _indicesExerciseResult.add(new TableInfo.Index("index_ExerciseResult_exerciseId", false, Arrays.asList("exerciseId")));
        final TableInfo _infoExerciseResult = new TableInfo("ExerciseResult", _columnsExerciseResult, _foreignKeysExerciseResult, _indicesExerciseResult);
        final TableInfo _existingExerciseResult = TableInfo.read(_db, "ExerciseResult");
        if (! _infoExerciseResult.equals(_existingExerciseResult)) {
          throw new IllegalStateException("Migration didn't properly handle ExerciseResult(com.youdao.crackingenglish.db.entity.ExerciseResult).\n"
                  + " Expected:\n" + _infoExerciseResult + "\n"
                  + " Found:\n" + _existingExerciseResult);
        }
      }
    }, "8b50f866ddacbd7f7144acb1f34b7c07", "");
    // The helper gets the configured file name and the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied through the builder decides which SQLite implementation backs the
    // helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches only these two tables; a table added to the schema must also be listed
    // here for its changes to be tracked.
    return new InvalidationTracker(this, "MediaFile","ExerciseResult");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, checkpoint and vacuum block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MediaFile`");
      _db.execSQL("DELETE FROM `ExerciseResult`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and vacuum so the deleted rows leave the file, not only the tables.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the vacuum is skipped when the caller still
      // holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The unsynchronized read serves every call after the first; the second check inside the lock
   * keeps two racing threads from each building a DAO.
   */
  @Override
  public MediaFileDao mediaFileDao() {
    if (_mediaFileDao != null) {
      return _mediaFileDao;
    } else {
      synchronized(this) {
        if(_mediaFileDao == null) {
          _mediaFileDao = new MediaFileDao_Impl(this);
        }
        return _mediaFileDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme as mediaFileDao, locking on this database object.
   */
  @Override
  public ExerciseResultDao exerciseResultDao() {
    if (_exerciseResultDao != null) {
      return _exerciseResultDao;
    } else {
      synchronized(this) {
        if(_exerciseResultDao == null) {
          _exerciseResultDao = new ExerciseResultDao_Impl(this);
        }
        return _exerciseResultDao;
      }
    }
  }
}
