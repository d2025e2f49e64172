/*
 * Fetches restaurant data over Retrofit and turns each HTTP response into a RequestResponse of
 * Restaurant. request gets a Retrofit instance set up with the restaurant id, postcode and
 * coordinates, creates an ApiRequestManager from it, and maps each emitted response through
 * processWsResponse. For a successful response, processWsResponse first converts any request error
 * or emergency message in the body. It fills in the restaurant only when neither is present and
 * the body is the legacy checkout type.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacyConverter
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

import retrofit2.Response

import rx.Observable

class RestaurantRemoteDataSource(val requestHelper: RequestHelper) : DataSourceAbstract(), IDataSource<RestaurantParameters, Restaurant> {

    private val useFallback : Boolean = true

    override fun request(params: RestaurantParameters): Observable<RequestResponse<Restaurant>> {
        val requestManager = requestHelper.getRetrofitRestaurantInstanceWS(params.restaurantId, params.postcode,
                params.latitude, params.longitude, "", 0).create(ApiRequestManager::class.java)
        return requestManager.data.map { r -> processWsResponse(r) }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<Restaurant> {
        val responseCode = response.code()
        val requestResponse: RequestResponse<Restaurant>
        if (response.isSuccessful) {
            val body = response.body() as RequestResult
            // Errors and emergency messages are converted first because either of them blocks the
            // restaurant data below.
            val requestError = if(body.requestError!=null) convertRequestError(body.requestError!!) else null
            val emergencyMessage = if(body.emergencyMessage!=null) convertEmergencyMessage(body.emergencyMessage!!) else null
            // Get restaurantDataCheckout
            val hasNoErrors = requestError==null && emergencyMessage==null
            // A body of any other RequestResult type gives null data even when there are no
            // errors.
            var restaurantDataCheckout = if(hasNoErrors && body is RestaurantDataCheckoutLegacy)
                RestaurantDataCheckoutLegacyConverter().convertRestaurant(body) else null

            requestResponse = RequestResponse(responseCode, restaurantDataCheckout, null, requestError, emergencyMessage)
        } else {
            // A failed response keeps only the status code and the raw error body, and no error
            // conversion is done.
            requestResponse = RequestResponse(responseCode, null, response.errorBody(), null, null, null)
        }
        return requestResponse
    }
}
