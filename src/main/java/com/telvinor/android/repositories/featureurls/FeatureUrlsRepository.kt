package com.telvinor.android.repositories.featureurls

import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.service.RequestResponse
import rx.Observable

/**
 * The service URLs a debug build may switch to, always fetched anew.
 */
class FeatureUrlsRepository(private val dataSource: FeatureUrlsDataSource) :
    IRepositoryRequest<IRequestParameters?, FeatureUrlsResult> {

    override fun get(args: IRequestParameters?): Observable<RequestResponse<FeatureUrlsResult>> = dataSource.request(args)
}
