/*
 * Holds the inputs for a restaurant list request: postcode and coordinates are required, while
 * country and language default to null.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.LanguageEnum
import com.telvinor.android.repositories.service.IRequestParameters

data class RestaurantListParameters(
        val postcode: String,
        val latitude: Double,
        val longitude: Double,
        val country: Country? = null,
        val language: LanguageEnum? = null) : IRequestParameters
