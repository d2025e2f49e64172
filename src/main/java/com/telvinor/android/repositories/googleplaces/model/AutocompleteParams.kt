/*
 * Carries the inputs for a place-autocomplete request; lat and lon may be null, and radius
 * defaults to 10000.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

data class AutocompleteParams(
    val key: String,
    val query: String,
    val radius: Int = 10000,
    val lat: Double?,
    val lon: Double?,
    val languageCode: String,
    val countryIso: String,
) : IRequestParameters
