/*
 * Describes one entry of an XML restaurant list as read by Simple XML, where short element names
 * such as "nm" or "op" fill raw fields. Every mapping is optional and unknown elements are
 * ignored, so missing data keeps the defaults shown. Properties without annotations convert those
 * raw values in their getters: integer flags become booleans, codes become enums, and nested
 * delivery, sorting, payment and location data are flattened. These getters ignore anything
 * assigned to them and recompute on each read, and three of them rewrite and return the object in
 * their backing field.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.deliveryarea.fallback.LocationInfo
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OnlineStatus
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.enums.SortingValue
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.math.BigDecimal

@Root(name = "rt", strict = false)
class RestaurantListItemLegacy {
    @field:Element(name = "id", required = false)
    var id = ""
    @field:Element(name = "nm", required = false)
    var name: String = ""
    @field:Element(name = "lo", required = false)
    var imageUrl: String = ""
    @field:Element(name = "rv", required = false)
    var rating = 0f
    @field:Element(name = "bd", required = false)
    var ratingCount = 0
    @field:Element(name = "est", required = false)
    var estimatedDeliveryTime = 0

    /**
     * Raw status code, left at 0 when the op element is absent.
     */
    @field:Element(name = "op", required = false)
    var _onlineStatus = 0

    /**
     * The getter reads only _onlineStatus: codes 1 and 2 give ONLINE, and any other value,
     * including the default 0, gives OFFLINE, so the ONLINE initializer is never what a read
     * returns.
     */
    var onlineStatus: OnlineStatus = OnlineStatus.ONLINE
        get() {
            return when (_onlineStatus) {
                1, 2 -> OnlineStatus.ONLINE
                else -> OnlineStatus.OFFLINE
            }
        }

    @field:Element(name = "tip", required = false)
    private var _isTip = 0

    /**
     * Only a raw value of exactly 1 reads as true; 0, 2 or any other number reads false, the same
     * rule isNew, hasDiscounts and hasFoodTracker follow.
     */
    var isTip: Boolean = false
        get() = _isTip == 1

    @field:Element(name = "new", required = false)
    private var _isNew = 0

    var isNew: Boolean = false
        get() = _isNew == 1

    @field:Element(name = "hd", required = false)
    private var _hasDiscounts = 0

    var hasDiscounts: Boolean = false
        get() = _hasDiscounts == 1

    @field:Element(name = "dm", required = false)
    var deliveryMethod: DeliveryMethod? = null

    /**
     * Without a dm element or its order method, the code 2 is passed to DeliveryType.getValue.
     */
    var deliveryType: DeliveryType = DeliveryType.DELIVERY_AND_PICKUP
        get() {
            val method: Int = deliveryMethod?.orderMethod ?: 2
            return DeliveryType.getValue(method)
        }

    /**
     * Maps openClosed so 1 is OPEN, 2 is PREORDER, and any other value or a missing delivery block
     * is CLOSED.
     */
    var deliveryOpeningStatus: OpeningStatus = OpeningStatus.CLOSED
        get() {
            return when (deliveryMethod?.delivery?.openClosed) {
                1 -> OpeningStatus.OPEN
                2 -> OpeningStatus.PREORDER
                else -> OpeningStatus.CLOSED
            }
        }

    /**
     * Same mapping as deliveryOpeningStatus, applied to the pickup block.
     */
    var pickupOpeningStatus: OpeningStatus = OpeningStatus.CLOSED
        get() {
            return when (deliveryMethod?.pickup?.openClosed) {
                1 -> OpeningStatus.OPEN
                2 -> OpeningStatus.PREORDER
                else -> OpeningStatus.CLOSED
            }
        }

    /**
     * Empty string when the delivery block or its orderAhead value is absent.
     */
    var deliveryOpeningTime: String = ""
        get() {
            return deliveryMethod?.delivery?.orderAhead ?: ""
        }

    var pickupOpeningTime: String = ""
        get() {
            return deliveryMethod?.pickup?.orderAhead ?: ""
        }

    @field:Element(name = "ply", required = false)
    var _polygonStatus = 0

    var polygonStatus: PolygonStatus = PolygonStatus.NO_POLYGON
        get() {
            return PolygonStatus.getValue(_polygonStatus)
        }

    @field:Element(name = "ft", required = false)
    var _hasFoodTracker = 0

    var hasFoodTracker: Boolean = false
        get() = _hasFoodTracker == 1

    @field:Element(name = "ad", required = false)
    var locationInfo: LocationInfo? = null

    @field:Element(name = "ds", required = false)
    var distance = 0.0

    @field:ElementList(entry = "ct", name = "cs", required = false)
    var cuisines: List<Int?> = ArrayList()

    @field:ElementList(entry = "si", name = "sc", required = false)
    var subCuisines: List<Int> = ArrayList()

    @field:Element(name = "sr", required = false)
    var _sortingValues: SortingValues? = null

    /**
     * Each read writes all nine sort keys into the stored map, using 0.0 for any missing value or
     * when there is no sr element. Because the map is a LinkedHashMap, the key order is fixed by
     * the first read and later reads only replace values.
     */
    var sortingValues: LinkedHashMap<SortingValue, Double> = LinkedHashMap()
        get() {
            val sortingMap: LinkedHashMap<SortingValue, Double> = field
            sortingMap.put(SortingValue.RELEVANT, _sortingValues?.bestMatch ?: 0.0)
            sortingMap.put(SortingValue.NEWEST, _sortingValues?.newest ?: 0.0)
            sortingMap.put(SortingValue.REVIEW, _sortingValues?.averageRating ?: 0.0)
            sortingMap.put(SortingValue.DISTANCE, _sortingValues?.distance ?: 0.0)
            sortingMap.put(SortingValue.POPULARITY, _sortingValues?.popularity ?: 0.0)
            sortingMap.put(SortingValue.AVERAGE_PRICE, _sortingValues?.averageProductPrice ?: 0.0)
            sortingMap.put(SortingValue.DELIVERY_COST, _sortingValues?.deliveryCosts ?: 0.0)
            sortingMap.put(SortingValue.MINIMAL_ORDER, _sortingValues?.minimalCosts ?: 0.0)
            sortingMap.put(SortingValue.ESTIMATED_DELIVERY_TIME, _sortingValues?.averageDeliveryTime ?: 0.0)
            return sortingMap
        }

    fun getMinimumOrderCosts(): BigDecimal {
        // An absent dc element or minAmount gives zero.
        return deliveryCost?.minAmount ?: BigDecimal.ZERO
    }

    fun getMinimumDeliveryCosts(): BigDecimal {
        // Uses only the cost of the first range; a missing dc element or a missing or empty range
        // list gives zero.
        return deliveryCost?.ranges?.firstOrNull()?.cost ?: BigDecimal.ZERO
    }

    @field:Element(name = "ck", required = false)
    var cacheKey: String = ""
    @field:Element(name = "bn", required = false)
    var franchise: String = ""
    @field:Element(name = "dc", required = false)
    var deliveryCost: DeliveryAreaLegacy? = null
    @field:ElementList(entry = "me", name = "pm", required = false)
    var _paymentMethods: List<RestaurantPayment> = ArrayList()

    // Refills the stored list with the ids of the parsed payment methods on every access
    var paymentMethods: MutableList<Int> = ArrayList()
        get() {
            field.clear()
            for (payment in _paymentMethods) {
                field.add(payment.id)
            }
            return field
        }

    /**
     * Each read copies city, postcode (into id), street and coordinates from locationInfo into the
     * stored Address and returns that instance. It uses empty strings and 0.0 when no ad element
     * was parsed, and leaves the Address's other fields as they were.
     */
    var address: Address = Address()
        get() {
            val address = field
            address.city = locationInfo?.city ?: ""
            address.id = locationInfo?.postcode ?: ""
            address.street = locationInfo?.street ?: ""
            address.latitude = locationInfo?.latitude ?: 0.0
            address.longitude = locationInfo?.longitude ?: 0.0
            return address
        }
}
