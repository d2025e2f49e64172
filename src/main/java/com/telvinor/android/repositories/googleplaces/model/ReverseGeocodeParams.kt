package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

/**
 * Also the key of the webservice cache, so equal params give the cached address.
 */
data class ReverseGeocodeParams(
    val key: String,
    val latitude: Double,
    val longitude: Double,
    val languageCode: String,
    val countryInternalCode: String
) : IRequestParameters
