/*
 * Maps numeric codes 1 to 3 to delivery modes, and Gson reads the same numbers written as strings.
 */
package com.telvinor.android.repositories.enums

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class DeliveryType  constructor(var type: kotlin.Int) : Serializable {
    @SerializedName("1") DELIVERY(1), @SerializedName("2") DELIVERY_AND_PICKUP(
        2), @SerializedName("3") PICKUP(3);


    private fun compare(i: kotlin.Int): Boolean {
        return this.type == i
    }

    /**
     * DELIVERY_AND_PICKUP matches any current type; other types match only themselves, so PICKUP
     * against DELIVERY gives false.
     */
    fun isActiveDeliveryType(currentDeliveryType: DeliveryType): Boolean {
        return this == DELIVERY_AND_PICKUP || this == currentDeliveryType
    }

    companion object {
        @JvmStatic
        fun getValue(id: kotlin.Int): DeliveryType {
            // An unknown id such as 7 prints a console note and falls back to DELIVERY_AND_PICKUP.
            for (t in DeliveryType.values()) {
                if (t.compare(id)) {
                    return t
                }
            }
            println("Value not found, use default")
            return DELIVERY_AND_PICKUP
        }
    }
}
