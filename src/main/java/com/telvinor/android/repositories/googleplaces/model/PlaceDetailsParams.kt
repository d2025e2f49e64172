/*
 * Carries the reference, key and language code for a place-details request.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

data class PlaceDetailsParams(
    val reference: String,
    val key: String,
    val languageCode: String
) : IRequestParameters
