/*
 * Places an order and maps the reply to a RequestResponse. A failed HTTP reply carries only its
 * status code and error body. A successful reply carries the confirmed order only when the body
 * has neither a request error nor an emergency message.
 */
package com.telvinor.android.repositories.order

import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.order.datasources.OrderRequestParameters
import com.telvinor.android.repositories.order.model.Order
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import rx.Observable

/**
 * Places an order with the web service; nothing is cached.
 */
class OrderRepository(private val requestHelper: RequestHelper) : DataSourceAbstract(),
    IRepositoryRequest<OrderRequestParameters, Order> {

    /**
     * RequestHelper builds the Retrofit instance from the whole parameter object, so every order
     * field reaches the request through it. The data call itself takes no arguments.
     */
    override fun get(args: OrderRequestParameters): Observable<RequestResponse<Order>> =
        requestHelper.getRetrofitOrderInstance(args)
            .create(ApiRequestManager::class.java).data
            .map { response ->
                if (!response.isSuccessful) {
                    RequestResponse(statusCode = response.code(), errorBody = response.errorBody())
                } else {
                    val body = response.body() as RequestResult
                    val requestError = body.requestError?.let { convertRequestError(it) }
                    val emergencyMessage = body.emergencyMessage?.let { convertEmergencyMessage(it) }
                    // When there is an error, an emergency message or a body of another type, the
                    // order is null, but the status code and the converted messages are still
                    // returned.
                    val result = if (requestError == null && emergencyMessage == null) body as? Order else null
                    RequestResponse(response.code(), result, response.errorBody(), requestError, emergencyMessage)
                }
            }
}
