/*
 * Builds a Retrofit API for one order from the request parameters and turns each raw HTTP response
 * into a RequestResponse. Non-2xx responses carry only the status code and the error body. A 2xx
 * response carries a result only when its body has no request error and no emergency message, and
 * is really an OrderDetailsResult. The repository relies on that null result to decide what to
 * cache.
 */
package com.telvinor.android.repositories.orderdetails.datasource

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import retrofit2.Response
import rx.Observable

class OrderDetailsRemoteDataSource(private val requestHelper: RequestHelper) :
    DataSourceAbstract(), IDataSource<OrderDetailsRequestParameters, OrderDetailsResult> {

    override fun request(params: OrderDetailsRequestParameters): Observable<RequestResponse<OrderDetailsResult>> {
        // The eight parameter fields are passed positionally, in the same order they are declared
        // in OrderDetailsRequestParameters.
        val request = requestHelper.getRetrofitOrderDetailsInstance(
            params.isUserLoggedIn,
            params.userName,
            params.credentials,
            params.email,
            params.clientId,
            params.countryCode,
            params.orderId,
            params.countrySiteCode
        ).create(ApiRequestManager::class.java)

        // Each emitted Retrofit Response is mapped on its own, so an HTTP failure becomes a normal
        // emission rather than an Observable error.
        return request.data
            .map { processWsResponse(it) }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<OrderDetailsResult> {
        val statusCode = response.code()
        // isSuccessful covers codes 200 to 299, so a 304 or a 500 stops here.
        if (!response.isSuccessful) {
            return RequestResponse(statusCode = statusCode, errorBody = response.errorBody())
        }

        val body = response.body() as RequestResult
        val requestError = body.requestError?.let { convertRequestError(it) }
        val emergencyMessage = body.emergencyMessage?.let { convertEmergencyMessage(it) }

        // For example, a 200 body of type OrderDetailsResult with a requestError set gives a null
        // result, and the converted error is returned instead.
        val result = when (requestError == null && emergencyMessage == null && body is OrderDetailsResult) {
            true -> response.body() as OrderDetailsResult
            else -> null
        }

        // The status code is kept even when the result is null, so callers must check the result
        // as well as the status.
        return RequestResponse(statusCode, result, response.errorBody(), requestError, emergencyMessage)
    }
}
