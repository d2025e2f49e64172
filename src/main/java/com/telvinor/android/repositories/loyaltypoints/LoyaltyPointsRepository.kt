/*
 * Serves a user's loyalty points to coroutine callers. Its only method hands the request to
 * LoyaltyPointsRemoteDataSource.
 */
package com.telvinor.android.repositories.loyaltypoints

import com.telvinor.android.repositories.CoroutineRequestRepository
import com.telvinor.android.repositories.loyaltypoints.datasources.LoyaltyPointsRemoteDataSource
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsRequestParameters
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.repositories.service.RequestResponse

/**
 * The loyalty points of a user, always fetched anew.
 */
class LoyaltyPointsRepository(
    private val remoteDataSource: LoyaltyPointsRemoteDataSource
) : CoroutineRequestRepository<LoyaltyPointsRequestParameters, LoyaltyPointsResult> {

    /**
     * The parameters go straight to the remote data source, and its response comes back unchanged,
     * because this class keeps no cache.
     */
    override suspend fun get(args: LoyaltyPointsRequestParameters): RequestResponse<LoyaltyPointsResult> =
        remoteDataSource.request(args)
}
