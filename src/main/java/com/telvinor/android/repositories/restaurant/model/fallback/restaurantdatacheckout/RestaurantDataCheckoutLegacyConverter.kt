/*
 * Maps a restaurant read from the legacy checkout fallback data into the app's Restaurant model.
 * convertRestaurant builds a new Restaurant and copies each legacy field onto the property of the
 * same name. The exceptions are the delivery and pickup times, which go into the Restaurant's
 * availability.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.restaurant.model.Restaurant

internal class RestaurantDataCheckoutLegacyConverter {

    /**
     * Keeps no state: each call returns a new Restaurant, so one converter can serve any number of
     * legacy restaurants.
     */
    fun convertRestaurant(restaurantLegacy: RestaurantDataCheckoutLegacy): Restaurant =
            Restaurant().apply {
                id = restaurantLegacy.id
                name = restaurantLegacy.name
                franchise = restaurantLegacy.franchise
                headerImageUrl = restaurantLegacy.headerImageUrl
                logoImageUrl = restaurantLegacy.logoImageUrl
                rating = restaurantLegacy.rating
                ratingCount = restaurantLegacy.ratingCount
                deliveryType = restaurantLegacy.deliveryType
                polygonStatus = restaurantLegacy.polygonStatus
                hasFoodTracker = restaurantLegacy.hasFoodTracker
                distance = restaurantLegacy.distance
                onlineStatus = restaurantLegacy.onlineStatus
                cacheKey = restaurantLegacy.cacheKey
                paymentMethods = restaurantLegacy.paymentMethods
                address = restaurantLegacy.address
                deliveryOpeningStatus = restaurantLegacy.deliveryOpeningStatus
                pickupOpeningStatus = restaurantLegacy.pickupOpeningStatus
                // The singular legacy deliveryTime and pickupTime fill the plural time fields of
                // the new Restaurant's own availability object, which is changed in place rather
                // than replaced.
                availability.deliveryTimes = restaurantLegacy.deliveryTime
                availability.pickupTimes = restaurantLegacy.pickupTime
                address = restaurantLegacy.address
                deliveryAreas = restaurantLegacy.deliveryAreas
                legalInfo = restaurantLegacy.legalInfo
            }
}
