/*
 * Fetches restaurant lists through a suspending remote call and keeps each successful response in
 * an in-memory map keyed by postcode and coordinates. get always goes to the network and caches
 * afterwards, so find returns data only after a matching get has succeeded. A blocking wrapper
 * lets non-coroutine callers run the same path on a worker thread.
 */
package com.telvinor.android.repositories.restaurant

import androidx.annotation.WorkerThread

import com.telvinor.android.repositories.CoroutineRequestRepository
import com.telvinor.android.repositories.IRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListRemoteDataSource
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListResponse
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import com.telvinor.android.repositories.restaurant.model.RestaurantsList
import com.telvinor.android.repositories.service.RequestResponse

import kotlinx.coroutines.runBlocking

class RestaurantListRepository(private val remoteDataSource: RestaurantListRemoteDataSource):
        IRepository<RestaurantListResponse>, CoroutineRequestRepository<RestaurantListParameters, RestaurantListResponse> {

    /**
     * Insertion-ordered cache; nothing in this class removes entries.
     */
    private val session = LinkedHashMap<String, RestaurantListResponse>()

    val size
        get() = session.size

    override suspend fun get(args: RestaurantListParameters): RequestResponse<RestaurantListResponse> {
        val key = generateKey(args)
        val response = remoteDataSource.request(args)

        // Only a 200 with a body is cached; other responses still reach the caller unchanged.
        if (response.statusCode == 200 && response.successBody != null) {
            add(key, response.successBody!!)
        }

        return response
    }

    @Deprecated("Only for use from legacy Java code")
    @WorkerThread
    fun getBlocking(args: RestaurantListParameters): RequestResponse<RestaurantListResponse> {
        // runBlocking holds the calling thread until get finishes, hence the worker-thread
        // annotation.
        return runBlocking {
            get(args)
        }
    }

    private fun generateKey(args: RestaurantListParameters): String {
        // Plain concatenation of the three values; find(args) relies on building the identical
        // key.
        return args.postcode + args.latitude + args.longitude
    }

    override fun add(id: String, entity: RestaurantListResponse) {
        session[id] = entity
    }
    /**
     * Replaces only an existing key; an unknown key is ignored, not inserted.
     */
    override fun update(id: String, entity: RestaurantListResponse) {
        if (session.containsKey(id)) {
            session[id] = entity
        }
    }
    fun find(args: RestaurantListParameters): RestaurantsList? {
        val key = generateKey(args)

        return if (session.containsKey(key)) {
            session[key]?.restaurantsList
        } else {
            null
        }
    }
    fun find(key: String): RestaurantsList? {
        return if (session.containsKey(key)) {
            session[key]?.restaurantsList
        } else {
            null
        }
    }
    fun findRestaurant(key: String, id: String): RestaurantListItem? {
        // Null when the key is not cached or no entry has that id.
        return find(key)?.find { it.id == id }
    }
}
