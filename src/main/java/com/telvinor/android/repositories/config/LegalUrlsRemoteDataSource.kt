/*
 * Fetches a country's legal URLs in the given language over Retrofit and turns each HTTP response
 * into a RequestResponse. request builds the API service from the helper's instance and passes
 * every emitted response through processWsResponse. That method splits successful replies from
 * failed ones and converts any request error or emergency message with the converters inherited
 * from DataSourceAbstract.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import retrofit2.Response
import rx.Observable

class LegalUrlsRemoteDataSource(
    private val requestHelper: RequestHelper
) : DataSourceAbstract(), IDataSource<LegalUrlsParameters, LegalUrls> {

    /**
     * Nothing is sent until the returned Observable is subscribed. The country and language codes
     * are only used to pick the Retrofit instance.
     */
    override fun request(params: LegalUrlsParameters): Observable<RequestResponse<LegalUrls>> {
        return requestHelper.getRetrofitLegalUrlsInstanceWS(params.countryCode, params.languageCode)
            .create(ApiRequestManager::class.java)
            .data
            .map { processWsResponse(it) }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<LegalUrls> {
        return if (response.isSuccessful) {
            val result = response.body() as RequestResult

            val error = result.requestError?.let { convertRequestError(it) }

            val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }

            return RequestResponse(
                response.code(),
                (result as? LegalUrls).takeIf { error == null && emergencyMessage == null },
                null,
                error,
                emergencyMessage
            )
        } else {
            // A non-2xx reply keeps its status code and raw error body and has no parsed result.
            RequestResponse(response.code(), errorBody = response.errorBody())
        }
    }
}
