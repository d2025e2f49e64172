/*
 * Forwards autocomplete requests to the Google Places data source and returns whatever it returns,
 * adding nothing.
 */
package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.googleplaces.model.AutocompleteParams
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource

/**
 * Predictions of Google's Places autocomplete service for a typed text.
 */
class GoogleAutocompleteRepository internal constructor(private val googleDataSource: GooglePlacesDataSource) {
    suspend fun autocomplete(args: AutocompleteParams) = googleDataSource.getAutocompleteResults(args)

    /**
     * Alias of autocomplete, so callers can use either name.
     */
    suspend fun get(args: AutocompleteParams) = autocomplete(args)
}
