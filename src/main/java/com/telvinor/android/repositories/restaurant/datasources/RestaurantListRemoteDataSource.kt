/*
 * Fetches a restaurant list as a suspending call and turns the web service reply into a
 * RequestResponse. request builds a Retrofit instance from the parameters, awaits its deferred
 * call and hands the reply to processWsResponse. Any failure other than cancellation becomes a
 * response with status -1 and a parsed error. processWsResponse converts a successful legacy list
 * body into a RestaurantListResponse and keeps any request error or emergency message.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.RestaurantsList
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListItemLegacyConverter
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser

import retrofit2.Response
import java.util.concurrent.CancellationException

class RestaurantListRemoteDataSource(val requestHelper: RequestHelper)
    : DataSourceAbstract(), CoroutineDataSource<RestaurantListParameters, RestaurantListResponse> {


    override suspend fun request(params: RestaurantListParameters): RequestResponse<RestaurantListResponse> {
        // A null country or language is passed on as a null code.
        val retrofit = requestHelper.getRetrofitRestaurantListInstance(params.postcode, params.latitude,
                params.longitude, params.country?.countryInternalCode, params.language?.iso)
        val deferred = retrofit.create(ApiRequestManager::class.java).deferred
        return try {
            val response = deferred.await()
            processWsResponse(response)
        }catch (e: CancellationException){
            // Rethrowing lets coroutine cancellation propagate instead of being turned into an
            // error response.
            throw e
        }catch (t: Throwable){
            // -1 marks that no HTTP status was received.
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<RestaurantListResponse> {
        val statusCode = response.code()
        return if(response.isSuccessful){
            val body = response.body() as RequestResult
            val requestError = body.requestError?.let { convertRequestError(it) }
            val emergencyMessage = body.emergencyMessage?.let { convertEmergencyMessage(it) }
            // A request error inside a successful body leaves the result null, even with a 2xx
            // status.
            val result = if(requestError != null){ null }else{
                if (body is RestaurantListResult){
                    val converter = RestaurantListItemLegacyConverter()
                    RestaurantListResponse(
                        body.location?.let { converter.convertSearchLocation(it) },
                        RestaurantsList(converter.convertRestaurantList(body.restaurantListItems)))
                }else {
                    // A successful body of any other RequestResult type also yields a null result.
                    null
                }

            }
            RequestResponse(statusCode, result, errorBody = null, requestError = requestError, emergencyMessage = emergencyMessage)
        }else{
            // Failed statuses carry only the code and the raw error body, with no result or
            // emergency message.
            RequestResponse(statusCode, errorBody = response.errorBody())
        }
    }
}
