/*
 * Inputs for a menu fetch: the restaurant, postcode and coordinates, plus useFallback, which picks
 * the data source in MenuRepository.
 */
package com.telvinor.android.repositories.menu.datasources

import com.telvinor.android.repositories.service.IRequestParameters

data class MenuParameters(
    val restaurantId: String,
    val postcode: String,
    val latitude: Double,
    val longitude: Double,
    val useFallback: Boolean
) : IRequestParameters
