package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

/**
 * Looks up an address text; without a languageCode Google answers in its default language.
 */
data class GeocodeParams(
    val key: String,
    val address: String,
    val languageCode: String = "",
    val isoCode: String? = null
) : IRequestParameters
