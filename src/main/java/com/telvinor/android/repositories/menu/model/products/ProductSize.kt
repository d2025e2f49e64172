/*
 * A product size with the order modes it supports and the addition groups it uses.
 */
package com.telvinor.android.repositories.menu.model.products

import com.google.gson.annotations.SerializedName
import com.telvinor.android.repositories.enums.DeliveryType
import java.util.ArrayList

class ProductSize : ProductAbstract() {

    @SerializedName(value = "deliveryPickupStatus")
    lateinit var deliveryType: DeliveryType
    lateinit var additionGroupIds: ArrayList<String>

    fun isDeliveryTypeSupported(deliveryType: DeliveryType): Boolean {
        // DELIVERY_AND_PICKUP accepts any request; otherwise the types must match, so a PICKUP
        // size asked for DELIVERY gives false.
        if (this.deliveryType != DeliveryType.DELIVERY_AND_PICKUP && this.deliveryType != deliveryType)
            return false
        return true
    }
}
