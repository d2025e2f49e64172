package com.telvinor.android.repositories.service

import org.json.JSONException
import rx.Observable

/**
 * Base interface for repositories.
 *
 * The [ResultType] generic type is considered to be a boundary between the data layer and UI.
 */
interface IDataSource<ParameterType : IRequestParameters?, ResultType> {
    /**
     * @param params Typed descendant object of [IRequestParameters].
     * @return A [RequestResponse] Observable which may deliver the requested object or evaluate as an error object in the case of backend or connection issues.
     * In addition to the requested object it contains the server headers, details about an emergency message and an optional network error.
     */
    @Throws(JSONException::class)
    fun request(params: ParameterType): Observable<RequestResponse<ResultType>>
}
