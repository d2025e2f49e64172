/*
 * Loads one page of restaurant reviews, with the stored page as a base. It sends the stored
 * Last-Modified date with the request. A 304 reply serves the stored page, and a successful reply
 * is written to the database. The page that ends up served is also added to the repository's
 * memory under the restaurant id and page number.
 */
package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.database.fastly_cache.RequestCache
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsParameters
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.RequestResponse
import rx.Observable
import rx.functions.Func1

/**
 * Asks the CDN with the cached page's date: a 304 serves the cached page, a successful reply
 * replaces it. Either page is also kept in the repository's memory.
 */
class RestaurantReviewsGetFlatMap(private val repository: RestaurantReviewsRepository,
                                  private val args: RestaurantReviewsParameters)
    : Func1<RequestCache?, Observable<RequestResponse<RestaurantReviews>>> {

    /**
     * The argument is null when nothing is stored for the page. Then no date is sent, and a 304
     * cannot serve a stored page.
     */
    override fun call(requestCache: RequestCache?): Observable<RequestResponse<RestaurantReviews>> {
        val cached = requestCache?.requestResult as? RestaurantReviews
        val url = repository.remoteDataSource.getFastlyUrl(args.restaurantId, args.pageNr)
        // Set on args before the request is made. With nothing stored it becomes null, so a date
        // from an earlier call is not reused.
        args.lastModifiedDate = requestCache?.lastModifiedDate
        return repository.remoteDataSource.request(args).map { response ->
            if (response.statusCode == 304 && cached != null) {
                repository.add(repository.getCacheId(args.restaurantId, args.pageNr), cached)
                RequestResponse(304, cached)
            } else {
                val reviews = response.successBody
                if (response.isSuccessful() && response.emergencyMessage == null && reviews != null) {
                    // Stored under the page URL with the reply's Last-Modified header, or an empty
                    // date when the header is missing. Nothing is stored when the database is
                    // null.
                    repository.database?.requestCacheDao()?.insert(
                            RequestCache(url, response.headers?.get("Last-Modified") ?: "", reviews))
                    repository.add(repository.getCacheId(args.restaurantId, args.pageNr), reviews)
                }
                // A failed or emergency reply is returned untouched and leaves both the database
                // and the memory as they were.
                response
            }
        }
    }
}
