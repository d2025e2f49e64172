/*
 * Declares the Retrofit endpoints served from the CDN host. Both calls send an optional
 * if-modified-since header and fill path segments from their arguments; countries data comes back
 * as a Deferred and reviews as an Observable.
 */
package com.telvinor.android.repositories.service.fastly

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

interface FastlyRequestManager {
    companion object {
        const val webServiceVersion = "6.0"
        /**
         * The constants are inlined into the paths at compile time, so getcountriesdata uses 6.0.1
         * while restaurantreviews uses 6.0.
         */
        const val getCountriesDataWsVersion = "6.0.1"
    }

    @GET("/ws/$getCountriesDataWsVersion/getcountriesdata/{language}")
    fun getCountriesData(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("language") language: String
    ): Deferred<Response<RequestResult>>

    @GET("/ws/$webServiceVersion/restaurantreviews/{restaurantId}/{pageNr}")
    fun getRestaurantReviews(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("restaurantId") restaurantId: String,
        @Path("pageNr") pageNr: String
    ): Observable<Response<RequestResult>>
}
