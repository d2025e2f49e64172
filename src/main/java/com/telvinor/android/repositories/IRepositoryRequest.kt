package com.telvinor.android.repositories

import com.telvinor.android.repositories.service.RequestResponse
import rx.Observable

/**
 * A repository that answers a request with an Observable of its [RequestResponse].
 */
interface IRepositoryRequest<in P, R> {
    fun get(args: P): Observable<RequestResponse<R>>
}
