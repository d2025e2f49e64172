package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.service.AbstractRequestParameters

/**
 * A page of a restaurant's reviews; pages start at "0".
 */
data class RestaurantReviewsParameters(val restaurantId: String, val pageNr: String) : AbstractRequestParameters()
