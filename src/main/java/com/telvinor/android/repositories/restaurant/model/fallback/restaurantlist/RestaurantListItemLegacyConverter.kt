/*
 * Copies parsed legacy restaurant entries, delivery areas and searched locations into the app's
 * own models. convertRestaurant reads the legacy item's derived getters, so flags, enums, costs,
 * sort values, payment ids and the address come out already resolved. Both list methods keep the
 * input order and produce one output for each input.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.deliveryarea.Area
import com.telvinor.android.repositories.deliveryarea.fallback.AreaLegacy
import com.telvinor.android.repositories.deliveryarea.fallback.SearchedLocation
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem

class RestaurantListItemLegacyConverter {

    /**
     * The postcode goes into id, matching how the legacy address getter fills it, and no
     * coordinates are set here.
     */
    fun convertSearchLocation(locationInfo: SearchedLocation): Address {
        val address = Address()
        address.id = locationInfo.postcode
        address.city = locationInfo.city
        address.street = locationInfo.street
        address.vietnamId = locationInfo.vietnamCityId
        address.vietnamCity = locationInfo.vietnamCityName
        address.vietnamDistrict = locationInfo.vietnamDistrictId
        address.vietnamDistrictSimplified = locationInfo.vietnamDistrictName
        return address
    }

    fun convertRestaurant(restaurantLegacy: RestaurantListItemLegacy): RestaurantListItem {
        val restaurant = RestaurantListItem()
        restaurant.id = restaurantLegacy.id
        restaurant.name = restaurantLegacy.name
        restaurant.franchise = restaurantLegacy.franchise
        restaurant.logoImageUrl = restaurantLegacy.imageUrl
        restaurant.rating = restaurantLegacy.rating
        restaurant.ratingCount = restaurantLegacy.ratingCount
        restaurant.estimatedDeliveryTime = restaurantLegacy.estimatedDeliveryTime
        restaurant.isTip = restaurantLegacy.isTip
        restaurant.isNew = restaurantLegacy.isNew
        restaurant.hasDiscounts = restaurantLegacy.hasDiscounts
        restaurant.deliveryType = restaurantLegacy.deliveryType
        restaurant.polygonStatus = restaurantLegacy.polygonStatus
        restaurant.hasFoodTracker = restaurantLegacy.hasFoodTracker
        restaurant.distance = restaurantLegacy.distance
        // Null cuisine ids are dropped, so [3, null, 7] becomes [3, 7].
        restaurant.cuisines = restaurantLegacy.cuisines.filterNotNull()
        restaurant.subCuisines = restaurantLegacy.subCuisines
        // sortingValues, paymentMethods and address are the very objects the legacy getters return
        // from their backing fields. A later read of those getters on the same legacy item
        // rewrites what this restaurant holds.
        restaurant.sortingValues = restaurantLegacy.sortingValues
        restaurant.onlineStatus = restaurantLegacy.onlineStatus
        restaurant.cacheKey = restaurantLegacy.cacheKey
        restaurant.paymentMethods = restaurantLegacy.paymentMethods
        restaurant.minimumOrderCosts = restaurantLegacy.getMinimumOrderCosts()
        restaurant.minimumDeliveryCosts = restaurantLegacy.getMinimumDeliveryCosts()
        restaurant.deliveryOpeningStatus = restaurantLegacy.deliveryOpeningStatus
        restaurant.pickupOpeningStatus = restaurantLegacy.pickupOpeningStatus
        restaurant.deliveryOpeningTime = restaurantLegacy.deliveryOpeningTime
        restaurant.pickupOpeningTime = restaurantLegacy.pickupOpeningTime
        restaurant.address = restaurantLegacy.address
        return restaurant
    }

    fun convertRestaurantList(restaurantsLegacy: List<RestaurantListItemLegacy>): List<RestaurantListItem> {
        val restaurants = restaurantsLegacy.map { convertRestaurant(it) }
        return restaurants
    }

    /**
     * Only id and name are carried over.
     */
    fun convertArea(areaLegacy: AreaLegacy): Area {
        val area = Area()
        area.id = areaLegacy.id
        area.name = areaLegacy.name
        return area
    }

    /**
     * An empty input list gives an empty result.
     */
    fun convertDeliveryAreaList(deliveryAreasLegacy: List<AreaLegacy>): List<Area> {
        val areas = ArrayList<Area>()
        for (areaLegacy in deliveryAreasLegacy) {
            areas.add(convertArea(areaLegacy))
        }
        return areas
    }
}
