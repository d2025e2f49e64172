/*
 * Hands each address request straight to the remote data source, with no cache, and offers a
 * blocking variant for callers that are not in a coroutine.
 */
package com.telvinor.android.repositories.addresses

import com.telvinor.android.repositories.CoroutineRequestRepository
import com.telvinor.android.repositories.addresses.datasources.UserAddressParameters
import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource
import com.telvinor.android.repositories.addresses.model.UserAddress
import com.telvinor.android.repositories.service.RequestResponse
import kotlinx.coroutines.runBlocking

/**
 * The saved addresses of a user, always fetched anew.
 */
class UserAddressRepository(
    private val remoteDataSource: UserAddressRemoteDataSource
) : CoroutineRequestRepository<UserAddressParameters, List<UserAddress>> {

    override suspend fun get(args: UserAddressParameters): RequestResponse<List<UserAddress>> =
        remoteDataSource.request(args)

    /**
     * runBlocking holds the calling thread until the suspending request has returned its response.
     */
    fun getBlocking(args: UserAddressParameters): RequestResponse<List<UserAddress>> =
        runBlocking { get(args) }
}
