package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.CoroutineRequestRepository
import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.usesLocationTree
import com.telvinor.android.repositories.googleplaces.model.GoogleGeocodeResult
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeResult
import com.telvinor.android.repositories.googleplaces.model.WSReverseGeocodeResult
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.googleplaces.sources.ReverseGeocodeDataSource
import com.telvinor.android.repositories.service.RequestResponse

class ReverseGeocodeRepository internal constructor(
    private val googleDataSource: GooglePlacesDataSource,
    private val webserviceDataSource: ReverseGeocodeDataSource
) : CoroutineRequestRepository<ReverseGeocodeParams, ReverseGeocodeResult> {

    /**
     * Holds only successful webservice bodies, keyed by the params. Entries are never removed, so
     * repeated params skip the network.
     */
    private val wsCache = mutableMapOf<ReverseGeocodeParams, WSReverseGeocodeResult>()

    suspend fun get(config: Config?, args: ReverseGeocodeParams): RequestResponse<out ReverseGeocodeResult> {
        // 1. Try to get data from Google API
        val googleResponse: RequestResponse<GoogleGeocodeResult?> = doGoogleRequest(args)

        // Fall back to the webservice when Google returned no results
        if (googleResponse.successBody?.results.isNullOrEmpty()) {
            // A failed Google call has no success body and lands here too.
            return doWebserviceRequest(args)
        } else {
            // Check if country is in ISO countries list
            val isoCountryCode: String? = googleResponse.successBody?.results
                ?.firstOrNull { !it.country.isNullOrBlank() }?.country

            val country: Country? = config?.countries?.firstOrNull { it.isoCode == isoCountryCode }

            return if (country != null && country.usesLocationTree()) {
                // Location tree countries need both administrative areas
                googleResponse.successBody?.results?.firstOrNull {
                    it.adminArea1 != null && it.adminArea2 != null
                }?.let {
                    // Unlike the postcode branch, a miss here returns 400 without trying the
                    // webservice.
                    RequestResponse(200, it)
                } ?: RequestResponse(400)
            } else {
                // For countries with postcodes, search for the relevant postcode.
                val regex = country?.lenientPostcodeRegex?.let { Regex(it) }
                val geocodeResult = googleResponse.successBody?.results?.firstOrNull {
                    // A null regex (unknown country or no lenient pattern) matches nothing, so the
                    // webservice is used instead.
                    it.postcode?.let { postcode -> regex?.matches(postcode) } == true
                }

                geocodeResult?.let { successResult ->
                    // Return the matching result, otherwise fall back to the webservice
                    RequestResponse(200, successResult)
                } ?: doWebserviceRequest(args)
            }
        }
    }

    internal suspend fun doGoogleRequest(args: ReverseGeocodeParams) = googleDataSource.getReverseGeocode(args)

    internal suspend fun doWebserviceRequest(args: ReverseGeocodeParams): RequestResponse<out WSReverseGeocodeResult> {
        //If there are cached results then return them with status 304
        wsCache[args]?.let {
            // Status 304 marks an answer served from the cache rather than a fresh request.
            return RequestResponse(304, it)
        }
        //If there are no cached results then save them in cache and return them
        val response = webserviceDataSource.request(args)
        // Failed responses are not cached, so the next call with the same params retries.
        response.successBody?.let {
            wsCache[args] = it
        }
        return response
    }

    override suspend fun get(args: ReverseGeocodeParams): RequestResponse<out ReverseGeocodeResult>? {
        // Without a config no country can match, so every call ends at the webservice.
        return get(null, args)
    }
}
