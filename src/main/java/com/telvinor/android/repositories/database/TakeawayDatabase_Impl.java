/*
 * Room database implementation with one table, request_cache, which holds a cached request result
 * and its last-modified date per URL. createOpenHelper supplies table creation, opening and the
 * migration check for version 1. createInvalidationTracker watches that table, clearAllTables
 * empties it, and requestCacheDao hands out one lazily built DAO.
 */
package com.telvinor.android.repositories.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.telvinor.android.repositories.database.fastly_cache.RequestCacheDao;
import com.telvinor.android.repositories.database.fastly_cache.RequestCacheDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TakeawayDatabase_Impl extends TakeawayDatabase {
  // volatile lets the unlocked first read in requestCacheDao see a DAO published by another
  // thread.
  private volatile RequestCacheDao _requestCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version is 1. The first hash string is the one createAllTables stores in
    // room_master_table; on open RoomOpenHelper compares it with the stored one to detect a schema
    // change that came without a new version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // url is the primary key, so the table holds at most one row per URL; all three columns
        // are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `request_cache` (`url` TEXT NOT NULL, `lastModifiedDate` TEXT NOT NULL, `requestResult` TEXT NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5d2c6a1f0e4b8c7a9d3e2f1a6b5c4d3e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `request_cache`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the callbacks run, so callbacks that reach the database through this class
        // see the opened instance.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection before the callbacks can run
        // queries.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // After a migration, the table read from the file must match this expected shape exactly;
        // otherwise opening fails with both schemas in the message.
        final HashMap<String, TableInfo.Column> _columnsRequestCache = new HashMap<String, TableInfo.Column>(3);
        // The last argument is the primary-key position: 1 for url and 0 for the columns outside
        // the key.
        _columnsRequestCache.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsRequestCache.put("lastModifiedDate", new TableInfo.Column("lastModifiedDate", "TEXT", true, 0));
        _columnsRequestCache.put("requestResult", new TableInfo.Column("requestResult", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestCache = new TableInfo("request_cache", _columnsRequestCache, _foreignKeysRequestCache, _indicesRequestCache);
        final TableInfo _existingRequestCache = TableInfo.read(_db, "request_cache");
        if (! _infoRequestCache.equals(_existingRequestCache)) {
          throw new IllegalStateException("Migration didn't properly handle request_cache(com.telvinor.android.repositories.database.fastly_cache.RequestCache).\n"
                  + " Expected:\n" + _infoRequestCache + "\n"
                  + " Found:\n" + _existingRequestCache);
        }
      }
    }, "5d2c6a1f0e4b8c7a9d3e2f1a6b5c4d3e", "a41e7c9b2d8f6e5c3b1a0f9e8d7c6b5a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers registered for request_cache are told when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "request_cache");
  }

  @Override
  public void clearAllTables() {
    // Clearing blocks on disk work, so a call from the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `request_cache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deletion is written from the
      // write-ahead log into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when none is open, for example
      // not when the caller already holds one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RequestCacheDao requestCacheDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside stops two threads from each building one.
    if (_requestCacheDao != null) {
      return _requestCacheDao;
    } else {
      synchronized(this) {
        if(_requestCacheDao == null) {
          _requestCacheDao = new RequestCacheDao_Impl(this);
        }
        return _requestCacheDao;
      }
    }
  }
}
