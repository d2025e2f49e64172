/*
 * Forwards every location-history read and write to the database's DAO, fetching the DAO on each
 * call. Reads return LiveData lists scoped to an iso code, and the overloads taking max also pass
 * a limit. add and update are suspend functions, so they must be called from a coroutine.
 */
package com.telvinor.android.repositories.locationhistory

import androidx.lifecycle.LiveData

import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim

class LocationHistoryRepository(val database: LocationHistoryDatabase) {

    fun get(isoCode: String, max: Int): LiveData<List<LocationHistoryNominatim>> =
        database.locationHistoryDao().get(isoCode, max)

    fun get(isoCode: String): LiveData<List<LocationHistoryNominatim>> =
        database.locationHistoryDao().get(isoCode)

    suspend fun update(locationHistoryNominatim: LocationHistoryNominatim) =
        database.locationHistoryDao().update(locationHistoryNominatim)

    suspend fun add(locationHistoryNominatim: LocationHistoryNominatim) =
        database.locationHistoryDao().add(locationHistoryNominatim)

    fun search(isoCode: String, query: String, max: Int): LiveData<List<LocationHistoryNominatim>> =
        database.locationHistoryDao().search(isoCode, query, max)

    fun search(isoCode: String, query: String): LiveData<List<LocationHistoryNominatim>> =
        database.locationHistoryDao().search(isoCode, query)

    /**
     * drop is internal, so only this module can call it, and unlike add and update it is not a
     * suspend function.
     */
    internal fun drop() =
        database.locationHistoryDao().drop()
}
