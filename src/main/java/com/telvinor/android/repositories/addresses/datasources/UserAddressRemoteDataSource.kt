/*
 * Fetches a user's saved addresses from the XML service and wraps the outcome in a
 * RequestResponse. The legacy reply becomes UserAddress models only when it carries data.
 */
package com.telvinor.android.repositories.addresses.datasources

import com.telvinor.android.repositories.addresses.fallback.UserAddressConverter
import com.telvinor.android.repositories.addresses.fallback.UserAddressLegacy
import com.telvinor.android.repositories.addresses.model.UserAddress
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import java.util.concurrent.CancellationException

/**
 * DataSource to get the saved addresses of a user from WS
 */
class UserAddressRemoteDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract(),
    CoroutineDataSource<UserAddressParameters, List<UserAddress>> {

    override suspend fun request(params: UserAddressParameters): RequestResponse<List<UserAddress>> = try {
        val response = requestHelper.getRetrofitUserAddressesInstance(
            params.email, params.credentials, params.countryInternalCode, params.sitecode
        ).create(ApiRequestManager::class.java).getDeferred().await()
        val body = response.body()
        // An error or emergency message in the body suppresses the addresses; a null body leaves
        // all three values null.
        val requestError = body?.requestError?.let { convertRequestError(it) }
        val emergencyMsg = body?.emergencyMessage?.let { convertEmergencyMessage(it) }
        // Addresses only when there is neither an error nor an emergency message.
        val addresses = (body as? UserAddressLegacy)
            ?.takeIf { requestError == null && emergencyMsg == null }
            ?.let { UserAddressConverter.convert(it) }
        // The HTTP status and raw error body are kept next to the converted parts.
        RequestResponse(response.code(), addresses, response.errorBody(), requestError, emergencyMsg)
    } catch (cancellation: CancellationException) {
        // Cancellation is rethrown, so the calling coroutine stops instead of receiving an error
        // response.
        throw cancellation
    } catch (throwable: Throwable) {
        // Any other throwable becomes code -1, the same value as UNSPECIFIED_ERROR, with the
        // parsed error and no data.
        RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
    }
}
