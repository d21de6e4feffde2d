/*
 * Stores and reads MediaFile rows (url, filePath, length) in a Room database, matching rows by url
 * for lookups and deletes. The constructor builds the insert, upsert and delete adapters and two
 * shared statements once, and every method reuses them. Each write method runs inside a database
 * transaction that commits only if setTransactionSuccessful is reached before endTransaction, so a
 * thrown exception rolls the whole call back. get binds one argument, reads at most the first
 * matching row into a new MediaFile, and returns null when no row matches.
 */
package com.youdao.crackingenglish.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.youdao.crackingenglish.db.entity.MediaFile;

@SuppressWarnings("unchecked")
public class MediaFileDao_Impl implements MediaFileDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfMediaFile;

  private final EntityInsertionAdapter insertOrUpdateAdapterOfMediaFile;

  private final EntityDeletionOrUpdateAdapter deletionAdapterOfMediaFile;

  private final SharedSQLiteStatement preparedStmtOfDelete;

  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  public MediaFileDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfMediaFile = new EntityInsertionAdapter<MediaFile>(db) {
      public String createQuery() {
        // With OR ABORT, a constraint conflict aborts the statement and throws, so insert never
        // reaches setTransactionSuccessful and the whole batch is rolled back.
        return "INSERT OR ABORT INTO `MediaFile`(`url`,`filePath`,`length`) VALUES (?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, MediaFile value) {
        // The string fields are bound with bindNull when absent because bindString does not accept
        // null.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        // length is a primitive long, so it has no null branch.
        stmt.bindLong(3, value.getLength());
      }
    };
    this.insertOrUpdateAdapterOfMediaFile = new EntityInsertionAdapter<MediaFile>(db) {
      public String createQuery() {
        // With OR REPLACE, a conflicting existing row is removed and the new values are written,
        // so a second save for the same url overwrites its filePath and length.
        return "INSERT OR REPLACE INTO `MediaFile`(`url`,`filePath`,`length`) VALUES (?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, MediaFile value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        stmt.bindLong(3, value.getLength());
      }
    };
    this.deletionAdapterOfMediaFile = new EntityDeletionOrUpdateAdapter<MediaFile>(db) {
      public String createQuery() {
        // Only the url of each passed MediaFile is bound; its other fields play no part in which
        // row is deleted.
        return "DELETE FROM `MediaFile` WHERE `url` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, MediaFile value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
    this.preparedStmtOfDelete = new SharedSQLiteStatement(db) {
      public String createQuery() {
        final String query = "DELETE FROM mediafile WHERE url = (?)";
        return query;
      }
    };
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      public String createQuery() {
        final String query = "DELETE FROM mediafile";
        return query;
      }
    };
  }

  @Override
  public void insert(MediaFile... items) {
    db.beginTransaction();
    try {
      // The items are inserted one at a time inside the same transaction, so if one fails none of
      // the batch is kept.
      insertionAdapterOfMediaFile.insert(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(MediaFile... mediaFiles) {
    db.beginTransaction();
    try {
      insertOrUpdateAdapterOfMediaFile.insert(mediaFiles);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(MediaFile... items) {
    db.beginTransaction();
    try {
      // A MediaFile whose url matches no row deletes nothing and raises no error.
      deletionAdapterOfMediaFile.handleMultiple(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(String url) {
    // The statement is taken from the shared slot before the transaction and returned in finally
    // after endTransaction, so later calls can reuse it even if executeUpdateDelete throws.
    final SupportSQLiteStatement stmt = preparedStmtOfDelete.acquire();
    db.beginTransaction();
    try {
      // A null url binds NULL, and in SQL "url = NULL" is never true, so no row is deleted.
      if (url == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, url);
      }
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDelete.release(stmt);
    }
  }

  @Override
  public void deleteAll() {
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
  public MediaFile get(String url) {
    final String _sql = "SELECT * FROM mediafile where url = (?)";
    // The query object is taken from a pool sized for one argument and is released in finally once
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in delete, a null url matches nothing, so get returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the named
      // column.
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final MediaFile _result;
      // Only the first row is read, and an empty cursor yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new MediaFile();
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _result.setLength(_tmpLength);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
