/*
 * Serves order details from an in-memory map keyed by the full parameter object, and falls back to
 * the remote data source when there is no entry. Because the parameters are a data class, any two
 * requests with equal field values share one entry. A response is stored only when it has status
 * 200 and a non-null success body.
 */
package com.telvinor.android.repositories.orderdetails

import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRemoteDataSource
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsResult
import com.telvinor.android.repositories.service.RequestResponse
import rx.Observable

class OrderDetailsRepository(
    private val remoteDataSource: OrderDetailsRemoteDataSource
) : IRepositoryRequest<OrderDetailsRequestParameters, OrderDetailsResult> {

    /**
     * Shared by every get call; the shown code only adds entries and never removes them.
     */
    private val cache: MutableMap<OrderDetailsRequestParameters, OrderDetailsResult> =
        mutableMapOf()

    val cacheSize: Int
        get() = cache.size

    override fun get(args: OrderDetailsRequestParameters): Observable<RequestResponse<OrderDetailsResult>> {
        val response: OrderDetailsResult? = cache[args]

        // On a hit, a new 200 response is built that holds only the cached result, with no error
        // body or messages.
        return when (response) {
            // Failed, non-200 or bodyless responses still pass downstream but are not stored, so
            // the next call with the same arguments asks the remote source again.
            null -> remoteDataSource.request(args)
                .doOnNext { requestResponse ->
                    requestResponse.successBody
                        ?.takeIf { requestResponse.statusCode == 200 }
                        ?.let { result -> cache[args] = result }
                }
            else -> Observable.just(RequestResponse(200, response))
        }
    }
}
