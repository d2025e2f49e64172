/*
 * Tests a Room-backed location history repository against an in-memory database. It stores entries
 * under two ISO codes, then checks a text search and a newest-first listing, with and without a
 * limit. Results come back as LiveData, so a local helper observes each one and pumps
 * Robolectric's main looper until a value arrives.
 */
package com.telvinor.android.repositories.locationhistory

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Robolectric supplies the Android Looper and Context that Room needs, and the plain Application
 * replaces whatever application class the manifest names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocationHistoryRepositoryTest {

    /**
     * Polls up to 20 times, sleeping 20 ms and idling the main looper each time, so it waits at
     * most about 400 ms. If no value has arrived by then, the `!!` throws and the test fails.
     */
    private fun <T> LiveData<T>.read(): T {
        var value: T? = null
        observeForever { value = it }
        repeat(20) { if (value == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        return value!!
    }

    @Test
    fun searchesWithinTheIsoCodeAndListsTheNewestFirst() = runBlocking {
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LocationHistoryDatabase::class.java).build()
        val repository = LocationHistoryRepository(database)
        listOf("Damrak 1" to 1L, "Kalverstraat 2" to 3L, "Damstraat 5" to 2L).forEach { (query, time) ->
            repository.add(LocationHistoryNominatim(query, "NL").apply { timestamp = time; postcode = "1012"; latitude = 52.3 })
        }
        // "Dampoort" also contains "dam", so its absence from the search result on the next check
        // shows that the search stays within the "NL" code.
        repository.add(LocationHistoryNominatim("Dampoort 3", "BE"))

        assertEquals(setOf("Damrak 1", "Damstraat 5"), repository.search("NL", "dam").read().map { it.query }.toSet())
        val newest = repository.get("NL").read()
        assertEquals(listOf("Kalverstraat 2", "Damstraat 5", "Damrak 1"), newest.map { it.query })
        assertEquals("1012", newest[0].postcode)
        assertEquals(52.3, newest[0].latitude!!, 0.0)
        // A limit of 1 keeps only the entry with the highest timestamp.
        assertEquals(listOf("Kalverstraat 2"), repository.get("NL", 1).read().map { it.query })
        database.close()
    }
}
