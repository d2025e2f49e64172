package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.service.RequestResponse
import rx.Observable

/**
 * The legal pages of a country in a language, always fetched anew.
 */
class LegalUrlsRepository(private val remoteDataSource: LegalUrlsRemoteDataSource) :
    IRepositoryRequest<LegalUrlsParameters, LegalUrls> {

    override fun get(args: LegalUrlsParameters): Observable<RequestResponse<LegalUrls>> = remoteDataSource.request(args)
}
