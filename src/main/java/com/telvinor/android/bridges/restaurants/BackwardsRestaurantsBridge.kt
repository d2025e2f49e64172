/*
 * Copies state from the repository models passed to the constructor (restaurant list, selected
 * restaurant, location, delivery type) into the shared Dataset, all during construction. The init
 * block runs injection only when the bridge component exists, then writes the list, the converted
 * current restaurant, the coordinates and postcode, and the ordering mode. The private extension
 * maps one RestaurantListItem onto a RestaurantDetails.
 */
package com.telvinor.android.bridges.restaurants

import android.util.SparseArray

import com.telvinor.android.data.Dataset
import com.telvinor.android.data.DeliveryCosts
import com.telvinor.android.data.PaymentMethod
import com.telvinor.android.data.RestaurantAbstract
import com.telvinor.android.data.RestaurantDetails
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import com.telvinor.android.repositories.restaurant.model.RestaurantsList

import java.math.BigDecimal
import java.util.ArrayList

class BackwardsRestaurantsBridge constructor(private val dataset: Dataset,
                                             currentNominatim: INominatim,
                                             restaurants: RestaurantsList,
                                             currentRestaurant: RestaurantListItem,
                                             deliveryType: DeliveryType) {

    init {
        TakeawayApplication.bridgeComponent?.inject(this)

        @Suppress("UNCHECKED_CAST")
        dataset.setRestaurantList(restaurants as ArrayList<RestaurantAbstract>)
        bridgeCurrentRestaurant(currentRestaurant)
        bridgeCurrentLocation(currentNominatim)
        dataset.orderingMode = deliveryType.type
    }

    private fun bridgeCurrentRestaurant(currentRestaurant: RestaurantListItem) {
        dataset.currentRestaurant = currentRestaurant.convertRestaurantDetails()
    }

    private fun bridgeCurrentLocation(nominatim: INominatim) {
        // A missing latitude or longitude becomes 0.0 rather than null, so for example a null
        // latitude yields 0.0; the postcode is copied unchanged and may be null.
        dataset.selectedLatitude = nominatim.latitude?.toDouble() ?: 0.toDouble()
        dataset.selectedLongitude = nominatim.longitude?.toDouble() ?: 0.toDouble()
        dataset.currentPostcode = nominatim.postcode
    }

    /**
     * Builds a new RestaurantDetails field by field from the list item; fields not set here keep
     * RestaurantDetails' defaults.
     */
    @Suppress("DEPRECATION")
    private fun RestaurantListItem.convertRestaurantDetails(): RestaurantDetails? {
        val details = RestaurantDetails()
        details.id = id
        details.name = name
        details.branchName = franchise
        details.logoUrl = logoImageUrl
        details.grade = rating.toString()
        details.numOfRatings = ratingCount.toString()
        details.tip = isTip
        details.isNew = isNew
        details.hasDiscounts = hasDiscounts
        // polygonStatus.type is used as an index into PolygonStatus.values(), so it must lie
        // between 0 and the count minus one or the lookup throws.
        details.polygonStatus = RestaurantAbstract.PolygonStatus.values()[polygonStatus.type]
        details.foodTracker = hasFoodTracker
        details.distance = distance
        val array = SparseArray<String>()
        for (value in sortingValues.keys) {
            array.put(value.type, sortingValues[value].toString())
        }
        details.cacheKey = cacheKey
        // With an empty list, paymentMethods is left at its default; otherwise each entry goes
        // through toInt(), so the id is an integer string.
        if (paymentMethods.isNotEmpty()) {
            val htPaymentMethods = paymentMethods.map {
                PaymentMethod().apply {
                    id = it.toInt().toString()
                }
            }
            details.paymentMethods = ArrayList(htPaymentMethods)
        }
        details.ratings = ArrayList()
        details.minimumAmount = minimumOrderCosts
        // The single delivery cost has a zero-to-zero range and carries minimumDeliveryCosts.
        val deliveryCosts = DeliveryCosts()
        deliveryCosts.costs = minimumDeliveryCosts
        deliveryCosts.from = BigDecimal.ZERO
        deliveryCosts.to = BigDecimal.ZERO
        val deliveryCostsList = ArrayList<DeliveryCosts>()
        deliveryCostsList.add(deliveryCosts)
        details.deliveryCosts = deliveryCostsList
        val deliverInfo = com.telvinor.android.data.DeliveryType()
        // Safe-call followed by toString() turns a null status into the string "null", not into a
        // null value.
        deliverInfo.openClosed = deliveryOpeningStatus?.status.toString()
        deliverInfo.orderAhead = deliveryOpeningTime
        details.deliverInfo = deliverInfo
        val pickUpInfo = com.telvinor.android.data.DeliveryType()
        pickUpInfo.openClosed = pickupOpeningStatus?.status.toString()
        pickUpInfo.orderAhead = pickupOpeningTime
        details.pickUpInfo = pickUpInfo
        details.city = address.city
        details.street = address.street
        details.postcode = address.id
        details.latitude = address.latitude.toString()
        details.longitude = address.longitude.toString()
        // The constructor's deliveryType is not a property, so this name refers to the list item's
        // own deliveryType.
        details.orderMethods = deliveryType.type.toString()
        return details
    }

}
