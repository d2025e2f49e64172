/*
 * Caches pages of restaurant reviews in memory and returns them as an Observable of
 * RequestResponse. get first checks the in-memory map and reports a hit as status 304. On a miss
 * without a database, it asks the remote data source and stores successful pages through add. With
 * a database, it looks up the request cache by the data source's URL and passes that result, with
 * this repository and the args, to RestaurantReviewsGetFlatMap.
 */
package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.IRepository
import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsRemoteDataSource
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.RequestResponse

import rx.Observable

class RestaurantReviewsRepository(internal val remoteDataSource: RestaurantReviewsRemoteDataSource,
                                  internal val database: TakeawayDatabase?) : IRepository<RestaurantReviews>,
        IRepositoryRequest<RestaurantReviewsParameters, RestaurantReviews>{

    private val restaurantReviews: LinkedHashMap<String,RestaurantReviews> = linkedMapOf<String,RestaurantReviews>()
    override fun add(id: String, entity: RestaurantReviews) {
        restaurantReviews.put(id, entity)
    }

    override fun get(args: RestaurantReviewsParameters): Observable<RequestResponse<RestaurantReviews>> {
        // The key is built from both restaurant id and page number, so each page of a restaurant
        // is cached on its own.
        if(restaurantReviews.containsKey(getCacheId(args.restaurantId, args.pageNr))){
            // in-memory hit is reported as "not modified"
            return Observable.just(RequestResponse(304, restaurantReviews.get(getCacheId(args.restaurantId, args.pageNr))))
        }

        if(database == null){
            return remoteDataSource.request(args).doOnNext { result ->
                if(result.statusCode == 200 && result.successBody != null){
                    // Only a 200 response with a body is stored, so errors and other statuses are
                    // fetched again on the next call.
                    add(getCacheId(args.restaurantId, args.pageNr), result.successBody)
                }
                Observable.just(result)
            }
        }else{
            return Observable.fromCallable { database.requestCacheDao().query(remoteDataSource.getFastlyUrl(args.restaurantId, args.pageNr)) }
                    .flatMap(RestaurantReviewsGetFlatMap(this, args))
        }
    }

    /**
     * Prefixed with the id length: restaurant "12" with page "3" gives "2:123".
     */
    internal fun getCacheId(restaurantId: String, pageNr: String): String{
        // The length prefix keeps keys apart: restaurant "1" with page "23" gives "1:123", while
        // "12" with page "3" gives "2:123".
        return restaurantId.length.toString() + ":" + restaurantId + pageNr
    }
}
