/*
 * Forwards each geocode request to the Google Places data source, adding no logic of its own.
 */
package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource

/**
 * Looks up an address text at Google's geocode service.
 */
class GeocodeRepository internal constructor(private val googleDataSource: GooglePlacesDataSource) {
    suspend fun geocode(args: GeocodeParams) = googleDataSource.getGeocode(args)

    /**
     * Same call as geocode under the get name.
     */
    suspend fun get(args: GeocodeParams) = geocode(args)
}
