/*
 * Implements the location history DAO on a RoomDatabase, storing LocationHistoryNominatim rows in
 * the location_history table. Writes (add, delete, update) run as suspending calls through
 * CoroutinesRoom, each in its own transaction, while drop runs on the caller's thread. Reads
 * return LiveData built by observe, which reruns its query whenever location_history changes.
 * bindRow fixes the column order shared by the insert and the update statement, and the cursor
 * mapping in observe reads the same columns back by name.
 */
package com.telvinor.android.repositories.database.searchhistory;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationHistoryDao_Impl implements LocationHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocationHistoryNominatim;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocationHistoryNominatim;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocationHistoryNominatim;

  // One reusable DELETE statement, acquired and released by drop on each call.
  private final SharedSQLiteStatement __preparedStmtOfDrop;

  public LocationHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationHistoryNominatim = new EntityInsertionAdapter<LocationHistoryNominatim>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entry whose id is 0 gets an id chosen by the
        // database; any other id goes in as given and, through OR REPLACE, overwrites a
        // conflicting row.
        return "INSERT OR REPLACE INTO `location_history` (`id`,`street`,`postcode`,`city`,`houseNumber`,`latitude`,`longitude`,`timestamp`,`query`,`isoCode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistoryNominatim value) {
        bindRow(stmt, value);
      }
    };
    this.__deletionAdapterOfLocationHistoryNominatim = new EntityDeletionOrUpdateAdapter<LocationHistoryNominatim>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `location_history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistoryNominatim value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLocationHistoryNominatim = new EntityDeletionOrUpdateAdapter<LocationHistoryNominatim>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 10 set every column through bindRow, parameter 11 picks the row by its
        // current id. OR ABORT stops the statement and undoes it on a constraint conflict.
        return "UPDATE OR ABORT `location_history` SET `id` = ?,`street` = ?,`postcode` = ?,`city` = ?,`houseNumber` = ?,`latitude` = ?,`longitude` = ?,`timestamp` = ?,`query` = ?,`isoCode` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistoryNominatim value) {
        bindRow(stmt, value);
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDrop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM location_history";
        return _query;
      }
    };
  }

  // Binds the ten columns in the order the INSERT and UPDATE column lists use; moving a column
  // here without changing both statements writes values into the wrong columns. Null strings and
  // null coordinates are bound as SQL NULL.
  private static void bindRow(SupportSQLiteStatement stmt, LocationHistoryNominatim value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getStreet());
    bindString(stmt, 3, value.getPostcode());
    bindString(stmt, 4, value.getCity());
    bindString(stmt, 5, value.getHouseNumber());
    // Boxed coordinates: a missing position is stored as NULL, not as 0.0.
    if (value.getLatitude() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindDouble(6, value.getLatitude());
    }
    if (value.getLongitude() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindDouble(7, value.getLongitude());
    }
    stmt.bindLong(8, value.getTimestamp());
    bindString(stmt, 9, value.getQuery());
    bindString(stmt, 10, value.getIsoCode());
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Object add(final LocationHistoryNominatim locationHistoryNominatim, final Continuation<? super Long> p1) {
    // CoroutinesRoom.execute suspends the caller until the callable finishes and hands its value
    // to the continuation p1; the value here is the row id of the inserted entry.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfLocationHistoryNominatim.insertAndReturnId(locationHistoryNominatim);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object delete(final LocationHistoryNominatim locationHistoryNominatim, final Continuation<? super Integer> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle returns how many rows the DELETE removed: 1 when a row has this id, 0 when none
          // does, which is not an error.
          _total +=__deletionAdapterOfLocationHistoryNominatim.handle(locationHistoryNominatim);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object update(final LocationHistoryNominatim locationHistoryNominatim, final Continuation<? super Integer> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // Same count rule as delete: 0 means no row had this id and nothing changed.
          _total +=__updateAdapterOfLocationHistoryNominatim.handle(locationHistoryNominatim);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public void drop() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDrop.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of every isoCode; the statement goes back to the pool in finally even if
      // the delete throws.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDrop.release(_stmt);
    }
  }

  @Override
  public LiveData<List<LocationHistoryNominatim>> search(final String isoCode, final String query) {
    // IS compares isoCode like = but also matches NULL to NULL. The LIKE pattern finds the typed
    // text anywhere in the stored query, ignoring ASCII case: "ams" finds "Amsterdam". A % or _ in
    // the typed text acts as a wildcard. There is no ORDER BY, so rows come in the order SQLite
    // reads them.
    final String _sql = "SELECT * FROM location_history WHERE isoCode IS ? AND `query` LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, isoCode);
    _statement.bindString(2, query);
    return observe(_statement);
  }

  @Override
  public LiveData<List<LocationHistoryNominatim>> search(final String isoCode, final String query, final int max) {
    // As the search above, capped at max rows. In SQLite a LIMIT of 0 returns nothing and a
    // negative LIMIT returns every row.
    final String _sql = "SELECT * FROM location_history WHERE isoCode IS ? AND `query` LIKE '%' || ? || '%' LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, isoCode);
    _statement.bindString(2, query);
    _statement.bindLong(3, max);
    return observe(_statement);
  }

  @Override
  public LiveData<List<LocationHistoryNominatim>> get(final String isoCode) {
    // Newest first: the row with the largest timestamp comes first.
    final String _sql = "SELECT * FROM location_history WHERE isoCode IS ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, isoCode);
    return observe(_statement);
  }

  @Override
  public LiveData<List<LocationHistoryNominatim>> get(final String isoCode, final int max) {
    // Same order, keeping only the max newest rows; e.g. max 5 of 12 rows gives the five latest.
    final String _sql = "SELECT * FROM location_history WHERE isoCode IS ? ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, isoCode);
    _statement.bindLong(2, max);
    return observe(_statement);
  }

  // Wraps a bound statement in LiveData that reruns it whenever location_history changes while
  // observed. The statement is not released after each run, since every rerun needs it; it goes
  // back to the pool in finalize, once the callable is collected. The cursor, in contrast, is
  // opened and closed on every run.
  private LiveData<List<LocationHistoryNominatim>> observe(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"location_history"}, false, new Callable<List<LocationHistoryNominatim>>() {
      @Override
      public List<LocationHistoryNominatim> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfPostcode = CursorUtil.getColumnIndexOrThrow(_cursor, "postcode");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfHouseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "houseNumber");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
          final int _cursorIndexOfIsoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "isoCode");
          final List<LocationHistoryNominatim> _result = new ArrayList<LocationHistoryNominatim>(_cursor.getCount());
          // Each row builds a new entry: query and isoCode through the constructor, the rest
          // through setters. The id is read with getInt, so it comes back as an int. A NULL
          // coordinate stays null through the isNull checks, since getDouble alone would read it
          // as 0.0.
          while(_cursor.moveToNext()) {
            final LocationHistoryNominatim _item;
            _item = new LocationHistoryNominatim(_cursor.getString(_cursorIndexOfQuery), _cursor.getString(_cursorIndexOfIsoCode));
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setStreet(_cursor.getString(_cursorIndexOfStreet));
            _item.setPostcode(_cursor.getString(_cursorIndexOfPostcode));
            _item.setCity(_cursor.getString(_cursorIndexOfCity));
            _item.setHouseNumber(_cursor.getString(_cursorIndexOfHouseNumber));
            _item.setLatitude(_cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getDouble(_cursorIndexOfLatitude));
            _item.setLongitude(_cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getDouble(_cursorIndexOfLongitude));
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
