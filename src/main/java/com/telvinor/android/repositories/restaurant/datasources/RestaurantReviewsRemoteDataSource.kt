/*
 * Fetches one page of restaurant reviews and wraps each HTTP response in a RequestResponse of
 * RestaurantReviews. request creates a FastlyRequestManager and asks it for reviews by
 * last-modified date, restaurant id and page number. Each emitted response goes through
 * processWsResponse. A successful body is cast straight to RestaurantReviews when it has no
 * request error or emergency message, and the response headers are kept. A 304 response carries
 * nothing but its code.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager

import retrofit2.Response

import rx.Observable

class RestaurantReviewsRemoteDataSource(val requestHelper: FastlyRequestHelper) : DataSourceAbstract(), IDataSource<RestaurantReviewsParameters, RestaurantReviews> {

    private val useFallback : Boolean = true


    /**
     * Joins the helper's base URL with the reviews path. For example, restaurant "12" and page "3"
     * give base + "/ws/6.0/restaurantreviews/12/3". request does not use this method.
     */
    public fun getFastlyUrl(restaurantId: String, pageNr: String) : String {
        return requestHelper.getBaseUrl() + "/ws/6.0/restaurantreviews/" + restaurantId + "/" + pageNr
    }

    override fun request(params: RestaurantReviewsParameters): Observable<RequestResponse<RestaurantReviews>> {
        val requestManager = requestHelper.getRestaurantReviewsRequest().create(FastlyRequestManager::class.java)
        return requestManager.getRestaurantReviews(params.lastModifiedDate, params.restaurantId, params.pageNr)
                .map { r -> processWsResponse(r) }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<RestaurantReviews> {
        val responseCode = response.code()
        val requestResponse: RequestResponse<RestaurantReviews>
        if (response.isSuccessful) {
            val body = response.body() as RequestResult
            val requestError = if(body.requestError!=null) convertRequestError(body.requestError!!) else null
            val emergencyMessage = if(body.emergencyMessage!=null) convertEmergencyMessage(body.emergencyMessage!!) else null
            // Get restaurantReviews
            val hasNoErrors = requestError==null && emergencyMessage==null
            var restaurantReviews: RestaurantReviews? = null
            if(hasNoErrors && body is RestaurantReviews)
                restaurantReviews = response.body() as RestaurantReviews
            // Headers are passed only here, so both failure branches leave them null.
            requestResponse = RequestResponse(responseCode, restaurantReviews, null, requestError, emergencyMessage, response.headers())
        } else {
            // Retrofit counts only 2xx codes as successful, so a 304 lands in this branch. It gets
            // no error body, which lets callers tell it apart from a real failure.
            requestResponse = if (responseCode == 304)
                    RequestResponse(responseCode, null, null, null, null, null)
            else
                RequestResponse(responseCode, null, response.errorBody(), null, null, null)
        }
        return requestResponse
    }
}
