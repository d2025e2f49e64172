/*
 * Serves single restaurants from an in-memory cache keyed by restaurant id, falling back to an
 * RxJava remote request on a miss. Successful remote results are stored as they are emitted, so
 * later gets for the same id skip the network; add, update and remove edit the same map directly.
 */
package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.IRepository
import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantRemoteDataSource
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.RequestResponse

import rx.Observable

class RestaurantRepository(private val remoteDataSource: RestaurantRemoteDataSource):
        IRepository<Restaurant>, IRepositoryRequest<RestaurantParameters, Restaurant> {

    private val session = LinkedHashMap<String, Restaurant>()

    val size
        get() = session.size

    override operator fun get(args: RestaurantParameters): Observable<RequestResponse<Restaurant>> {
        // A hit returns a synthetic 200 response at once; the stored entry is keyed by entity.id,
        // so a later hit needs that id to match restaurantId.
        return if (session.containsKey(args.restaurantId)) {
            Observable.just(RequestResponse(statusCode = 200, successBody = session[args.restaurantId]))
        } else {
            // doOnNext runs only when the returned Observable is subscribed, so nothing is cached
            // until then.
            remoteDataSource.request(args).doOnNext {response ->
                if (response.statusCode == 200 && response.successBody != null) {
                    this.add(response.successBody!!)
                }
            }
        }
    }

    override fun add(id: String, entity: Restaurant) {
        session[id] = entity
    }
    override fun add(entity: Restaurant) {
        this.add(entity.id, entity)
    }

    override fun update(id: String, entity: Restaurant) {
        if (session.containsKey(id)) {
            session[id] = entity
        } else {
            // Missing ids are reported on standard output and not inserted.
            println("$id doesn't exists")
        }
    }
    override fun update(entity: Restaurant) {
        this.update(entity.id, entity)
    }

    override fun remove(id: String) {
        session.remove(id)
    }
    override fun remove(entity: Restaurant) {
        this.remove(entity.id)
    }

    fun find(id: String): Restaurant? {
        return if (session.containsKey(id)) {
            session[id]
        } else {
            null
        }
    }
}
