/*
 * Room DAO for ExerciseResult rows, turning each entity into eight bound columns and back. The
 * constructor builds every statement adapter once; insert, insertOrUpdate, delete and update wrap
 * a whole batch in one transaction, so a failure rolls back every item in it. Score maps and the
 * uploaded set pass through CollectionConverter as text, with null text bound as SQL NULL.
 * deleteAll and delete by id reuse shared statements acquired and released around each call, and
 * get reads at most one row by exerciseId.
 */
package com.youdao.crackingenglish.db.dao;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.youdao.crackingenglish.db.converter.CollectionConverter;
import com.youdao.crackingenglish.db.entity.ExerciseResult;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class ExerciseResultDao_Impl implements ExerciseResultDao {
  /**
   * The database whose transactions wrap every write and on which get runs its query.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfExerciseResult;

  // The score maps and the uploaded set are stored as JSON text through this converter.
  private final CollectionConverter __collectionConverter = new CollectionConverter();

  /**
   * Backs insertOrUpdate, so saving an entity twice with the same exerciseId leaves one row
   * holding the later values.
   */
  private final EntityInsertionAdapter insertOrUpdateAdapterOfExerciseResult;

  /**
   * Only the entity's exerciseId is bound; its other fields play no part in choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapterOfExerciseResult;

  private final EntityDeletionOrUpdateAdapter updateAdapterOfExerciseResult;

  /**
   * Shared statements are compiled once and lent out by acquire; each use must end with release so
   * the next caller can take the statement.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement preparedStmtOfDelete;

  public ExerciseResultDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfExerciseResult = new EntityInsertionAdapter<ExerciseResult>(db) {
      public String createQuery() {
        // INSERT OR ABORT: a second row with the same exerciseId fails the statement, and the
        // transaction of insert() rolls the batch back.
        return "INSERT OR ABORT INTO `ExerciseResult`(`exerciseId`,`lastUpdateTime`,`pageScoreList`,`hundredMarkScoreList`,`oralScoreList`,`uploadedScoreList`,`studyTime`,`recordTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, ExerciseResult value) {
        bindColumns(stmt, value);
      }
    };
    this.insertOrUpdateAdapterOfExerciseResult = new EntityInsertionAdapter<ExerciseResult>(db) {
      public String createQuery() {
        // INSERT OR REPLACE: the row with the same exerciseId is deleted and the new one takes its
        // place.
        return "INSERT OR REPLACE INTO `ExerciseResult`(`exerciseId`,`lastUpdateTime`,`pageScoreList`,`hundredMarkScoreList`,`oralScoreList`,`uploadedScoreList`,`studyTime`,`recordTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, ExerciseResult value) {
        bindColumns(stmt, value);
      }
    };
    this.deletionAdapterOfExerciseResult = new EntityDeletionOrUpdateAdapter<ExerciseResult>(db) {
      public String createQuery() {
        // Rows are matched by exerciseId alone.
        return "DELETE FROM `ExerciseResult` WHERE `exerciseId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, ExerciseResult value) {
        // The single placeholder is the key.
        bindText(stmt, 1, value.getExerciseId());
      }
    };
    this.updateAdapterOfExerciseResult = new EntityDeletionOrUpdateAdapter<ExerciseResult>(db) {
      public String createQuery() {
        // Every column is rewritten for the row with the entity's exerciseId; an entity with no
        // stored row changes nothing.
        return "UPDATE OR ABORT `ExerciseResult` SET `exerciseId` = ?,`lastUpdateTime` = ?,`pageScoreList` = ?,`hundredMarkScoreList` = ?,`oralScoreList` = ?,`uploadedScoreList` = ?,`studyTime` = ?,`recordTime` = ? WHERE `exerciseId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, ExerciseResult value) {
        // Placeholders 1 to 8 take the new values and 9 the WHERE key; both carry the same
        // exerciseId, so an update never moves a row to another key.
        bindColumns(stmt, value);
        bindText(stmt, 9, value.getExerciseId());
      }
    };
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      public String createQuery() {
        // The lower-case table name still matches ExerciseResult because SQLite compares
        // identifiers without regard to case.
        final String query = "DELETE FROM exerciseresult";
        return query;
      }
    };
    this.preparedStmtOfDelete = new SharedSQLiteStatement(db) {
      public String createQuery() {
        final String query = "DELETE FROM exerciseresult WHERE exerciseId = (?)";
        return query;
      }
    };
  }

  /** The eight columns in table order, as the insert and update statements take them. */
  private void bindColumns(SupportSQLiteProgram stmt, ExerciseResult value) {
    bindText(stmt, 1, value.getExerciseId());
    stmt.bindLong(2, value.getLastUpdateTime());
    // Collections reach the database as the converter's text; whatever it returns, null included,
    // goes through bindText.
    bindText(stmt, 3, __collectionConverter.fromMap(value.getPageScoreList()));
    bindText(stmt, 4, __collectionConverter.fromMap(value.getHundredMarkScoreList()));
    bindText(stmt, 5, __collectionConverter.fromMap(value.getOralScoreList()));
    bindText(stmt, 6, __collectionConverter.fromSet(value.getUploadedScoreList()));
    // studyTime and recordTime are bound as plain longs, matching their NOT NULL INTEGER columns.
    stmt.bindLong(7, value.getStudyTime());
    stmt.bindLong(8, value.getRecordTime());
  }

  /**
   * SupportSQLiteProgram.bindString does not take null, so null text is bound as NULL instead.
   */
  private static void bindText(SupportSQLiteProgram stmt, int index, String text) {
    if (text == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, text);
    }
  }

  @Override
  public void insert(ExerciseResult... items) {
    db.beginTransaction();
    try {
      insertionAdapterOfExerciseResult.insert(items);
      // Reached only when every item was written; if the adapter throws, endTransaction runs
      // without it and nothing from the batch is kept.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(ExerciseResult... items) {
    db.beginTransaction();
    try {
      // With REPLACE no duplicate key fails the batch, so items {a, a} leave one row a holding the
      // second item's values.
      insertOrUpdateAdapterOfExerciseResult.insert(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(ExerciseResult... items) {
    db.beginTransaction();
    try {
      // handleMultiple runs the delete once per item inside this transaction; items with no stored
      // row delete nothing.
      deletionAdapterOfExerciseResult.handleMultiple(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(ExerciseResult... items) {
    db.beginTransaction();
    try {
      // Each item is updated in turn; an exception from any of them skips setTransactionSuccessful
      // and undoes the earlier updates.
      updateAdapterOfExerciseResult.handleMultiple(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally, so the shared statement goes back
    // even when the delete throws.
    final SupportSQLiteStatement stmt = preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteAll.release(stmt);
    }
  }

  @Override
  public void delete(String exerciseId) {
    final SupportSQLiteStatement stmt = preparedStmtOfDelete.acquire();
    db.beginTransaction();
    try {
      // The key is bound on every call because the statement object is shared between calls.
      bindText(stmt, 1, exerciseId);
      // An id with no row deletes nothing and raises no error.
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDelete.release(stmt);
    }
  }

  @Override
  public ExerciseResult get(String exerciseId) {
    // exerciseId is the primary key, so at most one row can match.
    final String _sql = "SELECT * FROM exerciseresult where exerciseId = (?)";
    // The query object comes from Room's pool with one argument slot; release in finally returns
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, exerciseId);
    final Cursor _cursor = db.query(_statement);
    try {
      // Columns are looked up by name, so the column order of SELECT * need not match the entity's
      // field order.
      final int _cursorIndexOfExerciseId = _cursor.getColumnIndexOrThrow("exerciseId");
      final int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfPageScoreList = _cursor.getColumnIndexOrThrow("pageScoreList");
      final int _cursorIndexOfHundredMarkScoreList = _cursor.getColumnIndexOrThrow("hundredMarkScoreList");
      final int _cursorIndexOfOralScoreList = _cursor.getColumnIndexOrThrow("oralScoreList");
      final int _cursorIndexOfUploadedScoreList = _cursor.getColumnIndexOrThrow("uploadedScoreList");
      final int _cursorIndexOfStudyTime = _cursor.getColumnIndexOrThrow("studyTime");
      final int _cursorIndexOfRecordTime = _cursor.getColumnIndexOrThrow("recordTime");
      final ExerciseResult _result;
      // Only the first row is read; with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new ExerciseResult();
        final String _tmpExerciseId;
        _tmpExerciseId = _cursor.getString(_cursorIndexOfExerciseId);
        _result.setExerciseId(_tmpExerciseId);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _result.setLastUpdateTime(_tmpLastUpdateTime);
        final HashMap<String, Integer> _tmpPageScoreList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPageScoreList);
        // The stored text is rebuilt into a map by the converter, and whatever it returns for a
        // NULL column is set as it is.
        _tmpPageScoreList = __collectionConverter.toStringIntHashMap(_tmp);
        _result.setPageScoreList(_tmpPageScoreList);
        final HashMap<String, Integer> _tmpHundredMarkScoreList;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfHundredMarkScoreList);
        _tmpHundredMarkScoreList = __collectionConverter.toStringIntHashMap(_tmp_1);
        _result.setHundredMarkScoreList(_tmpHundredMarkScoreList);
        final HashMap<String, String> _tmpOralScoreList;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOralScoreList);
        _tmpOralScoreList = __collectionConverter.toStringStringHashMap(_tmp_2);
        _result.setOralScoreList(_tmpOralScoreList);
        final HashSet<String> _tmpUploadedScoreList;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUploadedScoreList);
        // The uploaded column is rebuilt as a set, the counterpart of fromSet used when binding.
        _tmpUploadedScoreList = __collectionConverter.toStringHashSet(_tmp_3);
        _result.setUploadedScoreList(_tmpUploadedScoreList);
        final long _tmpStudyTime;
        _tmpStudyTime = _cursor.getLong(_cursorIndexOfStudyTime);
        _result.setStudyTime(_tmpStudyTime);
        final long _tmpRecordTime;
        _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
        _result.setRecordTime(_tmpRecordTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen whether or not reading the row
      // succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
