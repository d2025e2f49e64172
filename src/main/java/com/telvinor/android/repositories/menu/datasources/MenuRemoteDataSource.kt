/*
 * Fetches a menu over Retrofit and turns the raw response into a RequestResponse<Menu>. request
 * builds a service for the restaurant and location, then maps each emitted Response through
 * processWsResponse. That method keeps the HTTP code and converts any request error or emergency
 * message. It builds a Menu only when neither of those is present and the body is a
 * MenuResultLegacy.
 */
package com.telvinor.android.repositories.menu.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.fallback.MenuLegacyConverter
import com.telvinor.android.repositories.menu.model.fallback.MenuResultLegacy
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import retrofit2.Response
import rx.Observable

class MenuRemoteDataSource(
    private val requestHelper: RequestHelper
) : DataSourceAbstract(), IDataSource<MenuParameters, Menu> {

    // MARK: Class

    override fun request(params: MenuParameters): Observable<RequestResponse<Menu>> {
        // Coordinates are passed as Kotlin's default Double text, so 51.5 becomes "51.5"; the last
        // two arguments are fixed at an empty string and 0.
        val service = requestHelper.getRetrofitMenuInstanceWS(
            params.restaurantId,
            params.postcode,
            params.latitude.toString(),
            params.longitude.toString(),
            "",
            0
        ).create(ApiRequestManager::class.java)

        return service.data.map {
            processWsResponse(it)
        }
    }

    // MARK: Utils

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<Menu> {
        val code = response.code()
        return if (response.isSuccessful) {
            // A successful response must carry a body, because a null body makes this cast throw.
            val result = response.body() as RequestResult
            val requestError = result.requestError?.let { convertRequestError(it) }
            val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
            // A request error or an emergency message suppresses the menu, so the caller gets a
            // 2xx code with a null success body, and MenuRepository then skips caching.
            val success = if (requestError == null && emergencyMessage == null) {
                // A body of any other RequestResult type also yields a null menu.
                if (result is MenuResultLegacy) MenuLegacyConverter().convertMenu(result) else null
            } else {
                null
            }
            RequestResponse(code, success, null, requestError, emergencyMessage)
        } else {
            // Non-2xx responses keep only the raw error body, with no conversion attempted.
            RequestResponse(code, null, response.errorBody())
        }
    }

}
