/*
 * Holds a restaurant's listing data and caches its delivery and pickup opening statuses, which are
 * worked out from its availability for a given server time. Call validateOpeningStatus first.
 * Before that, both cached statuses are null, so getOpeningStatus prints a warning and reports
 * OPEN. isDeliveryTypeSupported counts DELIVERY_AND_PICKUP as covering either type.
 */
package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OnlineStatus
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.time.Availability
import java.text.DecimalFormat
import java.util.Calendar

open class RestaurantAbstract {

    lateinit var id: String
    lateinit var name: String
    lateinit var franchise: String
    lateinit var address: Address
    lateinit var deliveryType: DeliveryType
    lateinit var logoImageUrl: String
    var rating: Float = 0F
    var ratingCount: Int = 0
    var estimatedDeliveryTime: Int = 0

    var hasDiscounts: Boolean = false
    var hasFoodTracker: Boolean = false
    var distance: Double = 0.0

    var polygonStatus: PolygonStatus = PolygonStatus.NO_POLYGON
    var onlineStatus: OnlineStatus = OnlineStatus.ONLINE

    var cacheKey: String? = null

    var availability = Availability()

    /**
     * Each field is fixed to one type, whatever type the caller asks about.
     */
    var deliveryOpeningStatus: OpeningStatus? = null
    var pickupOpeningStatus:   OpeningStatus? = null

    /**
     * Both statuses are recomputed for this serverTime, so later getOpeningStatus calls for either
     * type use it.
     */
    fun validateOpeningStatus(serverTime: Calendar, deliveryType: DeliveryType): OpeningStatus {
        deliveryOpeningStatus = availability.getOpeningStatus(serverTime, DeliveryType.DELIVERY)
        pickupOpeningStatus   = availability.getOpeningStatus(serverTime, DeliveryType.PICKUP)

        return getOpeningStatus(deliveryType)
    }

    fun getOpeningStatus(deliveryType: DeliveryType): OpeningStatus {
        if (deliveryOpeningStatus == null || pickupOpeningStatus == null) {
            println("Call validateOpeningStatus first!")
        }
        // A null status, or any type other than DELIVERY or PICKUP, gives OPEN.
        return when (deliveryType) {
            DeliveryType.DELIVERY -> deliveryOpeningStatus ?: OpeningStatus.OPEN
            DeliveryType.PICKUP   -> pickupOpeningStatus ?: OpeningStatus.OPEN
            else     -> OpeningStatus.OPEN
        }
    }

    fun isDeliveryTypeSupported(deliveryType: DeliveryType): Boolean =
        (this.deliveryType == DeliveryType.DELIVERY_AND_PICKUP || this.deliveryType == deliveryType)

    // Distance as text, in km from 1 upwards and in m below
    private fun getDistanceText(): String {
        // A negative distance gives an empty string.
        if (distance < 0) return ""
        val kilometerFormat = DecimalFormat("#0.0")
        val meterFormat = DecimalFormat("####")
        // For example, 0.25 gives "250 m" and 3 gives "3.0 km".
        return if (distance >= 1) {
            kilometerFormat.format(distance) + " km"
        } else {
            meterFormat.format(distance * 1000) + " m"
        }
    }
}
