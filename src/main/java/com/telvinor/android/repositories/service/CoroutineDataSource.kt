package com.telvinor.android.repositories.service

/**
 * A data source that answers a request from a coroutine.
 */
interface CoroutineDataSource<P, R> {
    suspend fun request(params: P): RequestResponse<out R>
}
