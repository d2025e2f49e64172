/*
 * Requests a user's loyalty points with a suspending Retrofit call and turns the reply, or any
 * failure, into a RequestResponse. A null email or token is sent as an empty string. Country and
 * language are sent as their internal and ISO codes.
 */
package com.telvinor.android.repositories.loyaltypoints.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsRequestParameters
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import java.util.concurrent.CancellationException

/**
 * DataSource to get the loyalty points of a user from WS
 */
class LoyaltyPointsRemoteDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract(),
    CoroutineDataSource<LoyaltyPointsRequestParameters, LoyaltyPointsResult> {

    override suspend fun request(params: LoyaltyPointsRequestParameters): RequestResponse<LoyaltyPointsResult> = try {
        val response = requestHelper.getRetrofitLoyaltyPointsInstance(
            params.email.orEmpty(), params.token.orEmpty(), params.country.countryInternalCode, params.language.iso
        ).create(ApiRequestManager::class.java).getDeferred().await()
        // The HTTP status is not checked first. A missing body simply yields no points, error or
        // message, while the code and error body are still returned.
        val body = response.body()
        val requestError = body?.requestError?.let { convertRequestError(it) }
        val emergencyMsg = body?.emergencyMessage?.let { convertEmergencyMessage(it) }
        // The points are returned only when the body is a LoyaltyPointsResult with no request
        // error and no emergency message.
        val points = (body as? LoyaltyPointsResult)?.takeIf { requestError == null && emergencyMsg == null }
        RequestResponse(response.code(), points, response.errorBody(), requestError, emergencyMsg)
    } catch (cancellation: CancellationException) {
        // A cancellation is rethrown so that the coroutine ends as cancelled instead of being
        // reported as a failed request.
        throw cancellation
    } catch (throwable: Throwable) {
        // Any other throwable becomes status -1, with the error that RequestErrorParser builds
        // from it.
        RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
    }
}
