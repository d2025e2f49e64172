/*
 * Implements the request cache DAO on a RoomDatabase: insert and delete each run one statement
 * inside a transaction, and query reads at most the first row for a URL. RequestConverter sits
 * between the entity and the table, turning the stored RequestResult into one text column on
 * insert and back into an object on query. The insertion and deletion adapters are built once in
 * the constructor and reused for every call.
 */
package com.telvinor.android.repositories.database.fastly_cache;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RequestCacheDao_Impl implements RequestCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRequestCache;

  // One converter serves both directions. On insert a FeatureUrlsResult is written as its full
  // class name, a newline, then its Gson JSON; on query the part before the first newline picks
  // the class to rebuild.
  private final RequestConverter __requestConverter = new RequestConverter();

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRequestCache;

  public RequestCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRequestCache = new EntityInsertionAdapter<RequestCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert for the same url overwrite the first row instead of
        // failing, so the table keeps one reply per URL.
        return "INSERT OR REPLACE INTO `request_cache`(`url`,`lastModifiedDate`,`requestResult`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestCache value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getLastModifiedDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastModifiedDate());
        }
        final String _tmp;
        _tmp = __requestConverter.fromRequestResult(value.getRequestResult());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfRequestCache = new EntityDeletionOrUpdateAdapter<RequestCache>(__db) {
      @Override
      public String createQuery() {
        // Only the url is matched, so the other fields of the object passed to delete play no
        // part.
        return "DELETE FROM `request_cache` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestCache value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
  }

  @Override
  public void insert(final RequestCache requestCache) {
    // If the insert throws, endTransaction runs without setTransactionSuccessful having been
    // called, so the write is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRequestCache.insert(requestCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RequestCache requestCache) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRequestCache.handle(requestCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RequestCache query(final String url) {
    final String _sql = "SELECT * FROM request_cache WHERE url = ?";
    // Pooled statement with one argument; it goes back to the pool in the finally block below,
    // even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedDate");
      final int _cursorIndexOfRequestResult = CursorUtil.getColumnIndexOrThrow(_cursor, "requestResult");
      final RequestCache _result;
      // url is the primary key, so at most one row matches; no row gives null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpLastModifiedDate;
        _tmpLastModifiedDate = _cursor.getString(_cursorIndexOfLastModifiedDate);
        final RequestResult _tmpRequestResult;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRequestResult);
        // The stored class name decides which RequestResult subclass comes back.
        _tmpRequestResult = __requestConverter.toRequestResult(_tmp);
        _result = new RequestCache(_tmpUrl,_tmpLastModifiedDate,_tmpRequestResult);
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
