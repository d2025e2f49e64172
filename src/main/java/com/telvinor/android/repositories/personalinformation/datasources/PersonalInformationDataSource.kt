/*
 * Reads or changes an address's newsletter subscription and maps the reply to a RequestResponse.
 * The parameters go into the Retrofit instance that RequestHelper builds. Each reply then passes
 * through processWsResponse, which keeps the result only when there is neither a request error nor
 * an emergency message.
 */
package com.telvinor.android.repositories.personalinformation.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.personalinformation.model.PersonalInformation
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import retrofit2.Response
import rx.Observable

/**
 * Reads, or with subscribe set changes, the newsletter subscription of an address on the WS.
 */
class PersonalInformationDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract(),
    IDataSource<PersonalInformationParameters, PersonalInformation> {

    /**
     * All six parameters, including subscribe, reach the request through the instance, because the
     * data call itself takes no arguments.
     */
    override fun request(params: PersonalInformationParameters): Observable<RequestResponse<PersonalInformation>> =
        requestHelper.getRetrofitPersonalInformationInstance(
            params.email, params.loggedIn, params.subscribe, params.countryCode, params.siteCode, params.language
        ).create(ApiRequestManager::class.java)
            .data
            .map { processWsResponse(it) }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<PersonalInformation> {
        // A failed HTTP reply returns only its status code and error body.
        if (!response.isSuccessful) return RequestResponse(response.code(), errorBody = response.errorBody())
        // A successful reply is read as a RequestResult so that its error and emergency parts can
        // be converted.
        val result = response.body() as RequestResult
        val error = result.requestError?.let { convertRequestError(it) }
        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
        // The error body is passed as null here even on success, and the result is null whenever
        // an error or emergency message is present.
        return RequestResponse(
            response.code(),
            (result as? PersonalInformation).takeIf { error == null && emergencyMessage == null },
            null,
            error,
            emergencyMessage
        )
    }
}
