/*
 * Fetches a reverse geocode from the app's own web service. RequestHelper builds a Retrofit
 * instance set up with the coordinates and country code. The ApiRequestManager Deferred is
 * awaited, and processWsResponse maps the reply. A successful reply that carries a request error
 * or an emergency message yields no result, but it passes those converted values on.
 */
package com.telvinor.android.repositories.googleplaces.sources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.model.WSReverseGeocodeResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import retrofit2.Response
import java.util.concurrent.CancellationException

/**
 * DataSource to handle a reverse geocode request to WS
 */
internal class ReverseGeocodeDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract(), CoroutineDataSource<ReverseGeocodeParams, WSReverseGeocodeResult> {

    /**
     * The coordinates and country code only shape the Retrofit instance, and getDeferred takes no
     * arguments. Building the instance and the Deferred happens before the try, so an exception
     * there reaches the caller instead of becoming a -1 response.
     */
    override suspend fun request(params: ReverseGeocodeParams): RequestResponse<out WSReverseGeocodeResult> {
        val retrofit = requestHelper.getRetrofitReverseGeocode(
            params.latitude,
            params.longitude,
            params.countryInternalCode
        )
        val result = retrofit.create(ApiRequestManager::class.java).getDeferred()
        return try {
            processWsResponse(result.await())
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation propagates. Every other
            // throwable, including one from processWsResponse, becomes code -1.
            throw cancellation
        } catch (throwable: Throwable) {
            RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
        }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<WSReverseGeocodeResult> =
        // We do a double check (with an is) to make sure we return a proper response object.
        if (response.isSuccessful) {
            // The cast throws if a successful reply has no body. That exception lands in the
            // caller's catch and yields a -1 response.
            val body = response.body() as RequestResult
            val requestError = body.requestError?.let { convertRequestError(it) }
            val emergencyMsg = body.emergencyMessage?.let { convertEmergencyMessage(it) }

            // A result is returned only when there is no request error, no emergency message, and
            // the body's runtime type is WSReverseGeocodeResult. A 200 reply with an emergency
            // message therefore gives RequestResponse(200, null, errorBody, null, converted
            // message).
            val reverseGeocodeResult = if (requestError == null && emergencyMsg == null && body is WSReverseGeocodeResult) body else null
            RequestResponse(
                response.code(),
                reverseGeocodeResult,
                response.errorBody(),
                requestError,
                emergencyMsg
            )
        } else {
            // An unsuccessful reply keeps only the code and the error body, and no request error
            // or emergency message is extracted.
            RequestResponse(response.code(), null, response.errorBody())
        }
}
