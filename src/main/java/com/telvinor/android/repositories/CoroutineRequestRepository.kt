package com.telvinor.android.repositories

import com.telvinor.android.repositories.service.RequestResponse

/**
 * A repository that answers a request from a coroutine.
 */
interface CoroutineRequestRepository<P, R> {
    suspend fun get(args: P): RequestResponse<out R>?
}
