/*
 * Fetches a restaurant's iDEAL banks and maps each reply to a RequestResponse. RequestHelper
 * supplies a Retrofit instance for the restaurant, from which the ApiRequestManager call is made.
 * A failed HTTP reply carries only its status code and error body. A successful reply carries the
 * banks only when the body reports neither a request error nor an emergency message.
 */
package com.telvinor.android.repositories.idealbanks

import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import rx.Observable

/**
 * Asks the web service for a restaurant's iDEAL banks each time.
 */
class IdealBanksRepository(private val requestHelper: RequestHelper) : DataSourceAbstract(),
    IRepositoryRequest<IdealBanksRequestParameters, IdealBanksResult> {

    /**
     * The restaurant id reaches the request only through the Retrofit instance that RequestHelper
     * returns, because the data call itself takes no arguments.
     */
    override fun get(args: IdealBanksRequestParameters): Observable<RequestResponse<IdealBanksResult>> =
        requestHelper.getRetrofitIdealBanksInstance(args.restaurantId)
            .create(ApiRequestManager::class.java).data
            .map { response ->
                if (!response.isSuccessful) {
                    RequestResponse(statusCode = response.code(), errorBody = response.errorBody())
                } else {
                    val body = response.body() as RequestResult
                    val requestError = body.requestError?.let { convertRequestError(it) }
                    val emergencyMessage = body.emergencyMessage?.let { convertEmergencyMessage(it) }
                    // The result is left null, while the code and messages are still passed on,
                    // when the body is another type or carries an error or emergency message.
                    val result = if (requestError == null && emergencyMessage == null) body as? IdealBanksResult else null
                    RequestResponse(response.code(), result, response.errorBody(), requestError, emergencyMessage)
                }
            }
}
