/*
 * Holds a restaurant's full details on top of the base fields: delivery cost lists kept out of
 * Java serialization, legal imprint fields, and helpers that choose delivery or pick-up data by
 * ordering mode. The two information setters keep the previously stored order-ahead list whenever
 * the incoming one is null or empty.
 */
package com.telvinor.android.data

import java.io.Serializable

class RestaurantDetails : RestaurantAbstract(), Serializable {

    /**
     * Skipped by Java serialization, so it must be loaded again after deserializing.
     */
    @Transient
    var postcodeCosts: ArrayList<PostcodeArea>? = null

    @Transient
    var deliveryCosts: ArrayList<DeliveryCosts> = ArrayList()

    var colophonHouseNumber: String? = null
    var colophonCity: String? = null
    var colophonPostcode: String? = null
    var colophonStreet: String? = null
    var commercialRegister: String? = null
    var owner: String? = null
    var slogan: String? = null
    var vatNumber: String? = null
    var registrationNumber: String? = null

    /**
     * Mode 1 reads delivery windows and mode 3 reads pick-up windows; any other mode, or missing
     * info, gives null.
     */
    fun getTimesToday(orderingMode: Int): ArrayList<DeliveryWindow>? {
        return when (orderingMode) {
            1 -> deliverInfo?.times_today
            3 -> pickUpInfo?.times_today
            else -> null
        }
    }

    fun getTimesTomorrow(orderingMode: Int): ArrayList<DeliveryWindow>? {
        return when (orderingMode) {
            1 -> deliverInfo?.times_tomorrow
            3 -> pickUpInfo?.times_tomorrow
            else -> null
        }
    }

    fun setDeliverInformation(deliverInfo: DeliveryType) {
        // Read before replacement so an empty incoming list cannot erase a known one.
        val orderAhead = this.deliverInfo?.orderAhead
        setDeliverInfo(deliverInfo)

        if (deliverInfo.orderAhead.isNullOrEmpty() && orderAhead != null) {
            this.deliverInfo?.orderAhead = orderAhead
        }
    }

    fun setPickUpInformation(pickUpInfo: DeliveryType) {
        val orderAhead = this.pickUpInfo?.orderAhead
        setPickUpInfo(pickUpInfo)

        if (pickUpInfo.orderAhead.isNullOrEmpty() && orderAhead != null) {
            this.pickUpInfo?.orderAhead = orderAhead
        }
    }

    fun hasPaymentMethod(id: Int): Boolean {
        var hasPaymentMethod = false

        var i = 0
        // Stops at the first match; ids compare as strings, so 5 matches "5" but not "05".
        while (i < paymentMethods.size && !hasPaymentMethod) {
            if (paymentMethods[i].id == id.toString()) {
                hasPaymentMethod = true
            }

            i++
        }

        return hasPaymentMethod
    }

    // Returns 0 without order methods, 1 if the given mode is supported (a value of 2 accepts every mode), otherwise 2
    fun checkOrderingMode(mode: Int): Int {
        if (orderMethods == null) return 0

        // Trims leading and trailing whitespace and control characters; a non-numeric value throws
        // NumberFormatException.
        val orderMethods = orderMethods!!.trim { it <= ' ' }.toInt()

        return when (orderMethods) {
            2 -> 1
            // For example, stored 3 with mode 3 gives 1, but with mode 1 gives 2.
            mode -> 1
            else -> 2
        }
    }
}
