/*
 * Room data access for saved location searches, each tied to a country ISO code; writes are
 * suspend functions, while reads return LiveData that emits again when the table changes.
 */
package com.telvinor.android.repositories.database.searchhistory

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim

@Dao
interface LocationHistoryDao {

    /**
     * A row with an existing primary key is overwritten; the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(locationHistoryNominatim: LocationHistoryNominatim): Long

    @Delete
    suspend fun delete(locationHistoryNominatim: LocationHistoryNominatim): Int

    @Update
    suspend fun update(locationHistoryNominatim: LocationHistoryNominatim): Int

    /**
     * The wildcard on each side matches the text anywhere in query, so "ams" matches "Amsterdam";
     * with no ORDER BY, result order is not defined.
     */
    @Query("SELECT * FROM location_history WHERE isoCode IS :isoCode AND `query` LIKE '%' || :query || '%'")
    fun search(isoCode: String, query: String): LiveData<List<LocationHistoryNominatim>>

    @Query("SELECT * FROM location_history WHERE isoCode IS :isoCode AND `query` LIKE '%' || :query || '%' LIMIT :max")
    fun search(isoCode: String, query: String, max: Int): LiveData<List<LocationHistoryNominatim>>

    /**
     * Newest first by timestamp; the limited form returns at most max rows.
     */
    @Query("SELECT * FROM location_history WHERE isoCode IS :isoCode ORDER BY timestamp DESC")
    fun get(isoCode: String): LiveData<List<LocationHistoryNominatim>>

    @Query("SELECT * FROM location_history WHERE isoCode IS :isoCode ORDER BY timestamp DESC LIMIT :max")
    fun get(isoCode: String, max: Int): LiveData<List<LocationHistoryNominatim>>

    /**
     * Not suspend, so it runs on the calling thread, which Room rejects on the main thread unless
     * that is allowed.
     */
    @Query("DELETE FROM location_history")
    fun drop()
}
