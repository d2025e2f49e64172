/*
 * Opens the SQLite database that holds the location_history table, creates its schema, checks it
 * after migrations and hands out one DAO instance. createOpenHelper plugs a RoomOpenHelper
 * delegate into the configured open-helper factory. That delegate creates the tables on a fresh
 * database, records the connection and starts invalidation tracking on each open, and compares the
 * live table with the expected column and index layout after a migration.
 * createInvalidationTracker watches only location_history. clearAllTables empties that table in a
 * transaction, then checkpoints and vacuums the file.
 */
package com.telvinor.android.repositories.database.searchhistory;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationHistoryDatabase_Impl extends LocationHistoryDatabase {
  // Created lazily by locationHistoryDao; volatile so that the unsynchronized first read there
  // sees a fully constructed instance published by another thread.
  private volatile LocationHistoryDao _locationHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // query, timestamp and isoCode are NOT NULL, and the next statement puts a unique index on
        // query, so two rows with the same query text cannot coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `street` TEXT, `postcode` TEXT, `city` TEXT, `houseNumber` TEXT, `latitude` REAL, `longitude` REAL, `timestamp` INTEGER NOT NULL, `query` TEXT NOT NULL, `isoCode` TEXT NOT NULL)");
        // Unlike the CREATE TABLE statements this has no IF NOT EXISTS, so it throws if the index
        // already exists; it relies on createAllTables running against an empty schema.
        _db.execSQL("CREATE UNIQUE INDEX `index_location_history_query` ON `location_history` (`query`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash that RoomOpenHelper checks on open against the hash
        // passed after this delegate, so a schema change without a version bump is detected.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3892838c4173c363c797008d91ecc371\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays, and its row is rewritten by
        // the INSERT OR REPLACE when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `location_history`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The inherited callback list may be null when none were registered, in which case the
        // loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the invalidation tracker is initialised and before user
        // callbacks run, so both already see an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers before migrations run; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column is name, SQL type, not-null flag and primary-key position: id is the only
        // key column, at position 1, and every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsLocationHistory = new HashMap<String, TableInfo.Column>(10);
        _columnsLocationHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationHistory.put("street", new TableInfo.Column("street", "TEXT", false, 0));
        _columnsLocationHistory.put("postcode", new TableInfo.Column("postcode", "TEXT", false, 0));
        _columnsLocationHistory.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsLocationHistory.put("houseNumber", new TableInfo.Column("houseNumber", "TEXT", false, 0));
        _columnsLocationHistory.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsLocationHistory.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsLocationHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsLocationHistory.put("query", new TableInfo.Column("query", "TEXT", true, 0));
        _columnsLocationHistory.put("isoCode", new TableInfo.Column("isoCode", "TEXT", true, 0));
        // No foreign keys are expected, and exactly one unique index on query.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationHistory = new HashSet<TableInfo.Index>(1);
        _indicesLocationHistory.add(new TableInfo.Index("index_location_history_query", true, Arrays.asList("query")));
        final TableInfo _infoLocationHistory = new TableInfo("location_history", _columnsLocationHistory, _foreignKeysLocationHistory, _indicesLocationHistory);
        // Reads the table's actual layout from the database; any difference from the expected
        // layout throws, with both layouts in the message.
        final TableInfo _existingLocationHistory = TableInfo.read(_db, "location_history");
        if (! _infoLocationHistory.equals(_existingLocationHistory)) {
          throw new IllegalStateException("Migration didn't properly handle location_history(com.telvinor.android.repositories.location.model.LocationHistoryNominatim).\n"
                  + " Expected:\n" + _infoLocationHistory + "\n"
                  + " Found:\n" + _existingLocationHistory);
        }
      }
    }, "3892838c4173c363c797008d91ecc371", "81a3dffc8d3b6150d11fe95bf4aee84e");
    // A null name from the configuration gives an in-memory database under
    // SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so the tracker observes only location_history.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "location_history");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `location_history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file;
      // VACUUM runs only when no outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocationHistoryDao locationHistoryDao() {
    // Double-checked locking: the fast path skips the monitor once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (_locationHistoryDao != null) {
      return _locationHistoryDao;
    } else {
      synchronized(this) {
        if(_locationHistoryDao == null) {
          _locationHistoryDao = new LocationHistoryDao_Impl(this);
        }
        return _locationHistoryDao;
      }
    }
  }
}
