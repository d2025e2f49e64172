/*
 * Carries the restaurant id, postcode, coordinates and an optional customer id as request
 * parameters.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.service.IRequestParameters

data class RestaurantParameters(var restaurantId: String, var postcode: String, var latitude: Double, var longitude: Double, var customerId: String = ""): IRequestParameters
