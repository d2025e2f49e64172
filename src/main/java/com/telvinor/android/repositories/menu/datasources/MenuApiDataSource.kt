/*
 * Fetches a restaurant's menu through the injected ApiRequestManager and wraps the code, body and
 * error body of each reply.
 */
package com.telvinor.android.repositories.menu.datasources

import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import rx.Observable

/**
 * The menu from the JSON menu API; MenuRepository asks it only when useFallback is false.
 */
class MenuApiDataSource(private val requestManager: ApiRequestManager) : DataSourceAbstract(), IDataSource<MenuParameters, Menu> {

    /**
     * The body is not checked for request errors or emergency messages. It is passed on as it is.
     */
    override fun request(params: MenuParameters): Observable<RequestResponse<Menu>> =
        requestManager.getMenuAndTopSellers(params.restaurantId).map { RequestResponse(it.code(), it.body(), it.errorBody()) }
}
