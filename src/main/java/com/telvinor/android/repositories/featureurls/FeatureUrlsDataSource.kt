/*
 * Fetches feature URLs through a Retrofit service built by the request helper and wraps each HTTP
 * response in a RequestResponse. The request parameter is ignored, and each emitted response goes
 * through processWsResponse. That step keeps the status code along with either the raw error body
 * or the body's request error and emergency message.
 */
package com.telvinor.android.repositories.featureurls

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

import retrofit2.Response

import rx.Observable

class FeatureUrlsDataSource(private val requestHelper: RequestHelper): DataSourceAbstract(), IDataSource<IRequestParameters?, FeatureUrlsResult> {

    override fun request(nullparams: IRequestParameters?): Observable<RequestResponse<FeatureUrlsResult>> {
        // A new service proxy is created on every request call.
        return requestHelper.getRetrofitFeatureUrlsInstance()
            .create(ApiRequestManager::class.java)
            .getFeatureUrls()
            .map { response ->
                processWsResponse(response)
            }
    }

    private fun processWsResponse(response: Response<FeatureUrlsResult>): RequestResponse<FeatureUrlsResult> {
        val resultCode = response.code()

        // When the code is outside 200 to 299, only the status code and the raw error body are
        // kept.
        if (!response.isSuccessful) return RequestResponse(resultCode, errorBody = response.errorBody())

        // A successful response with no body makes this cast throw, and map passes that on as an
        // Observable error.
        val result = response.body() as RequestResult

        val requestError =  result.requestError?.let { convertRequestError(it) }

        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }

        // The result is only passed on when the response carries no error or emergency message
        val finalResult = if((requestError == null) && (emergencyMessage == null) && (result is FeatureUrlsResult)){
            result
        } else {
            null
        }

        return RequestResponse(
            statusCode = resultCode,
            successBody = finalResult,
            requestError = requestError,
            emergencyMessage = emergencyMessage )
    }
}
