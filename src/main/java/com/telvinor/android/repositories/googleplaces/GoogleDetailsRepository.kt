package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.googleplaces.model.PlaceDetailsParams
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource

/**
 * Details of a place that an autocomplete prediction refers to.
 */
class GoogleDetailsRepository internal constructor(private val googleDataSource: GooglePlacesDataSource) {
    suspend fun get(args: PlaceDetailsParams) = googleDataSource.getPlaceDetails(args)
}
