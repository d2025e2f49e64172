/*
 * Pairs the location a restaurant search resolved to with the restaurants found; either may be
 * null.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.restaurant.model.RestaurantsList

class RestaurantListResponse(
        val searchedLocation: Address?,
        val restaurantsList: RestaurantsList?)
