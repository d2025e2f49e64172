/*
 * Holds one restaurant record read from XML by the Simple XML framework and exposes it as
 * checkout-ready values. Annotated fields, most prefixed with an underscore, hold the raw parsed
 * data. Unannotated properties convert that data in their getters on every read. The address,
 * legalInfo, deliveryAreas and paymentMethods getters change and return the one object stored in
 * their backing field, so every caller shares that instance. Delivery and pickup times are parsed
 * from timestamp strings into Calendar windows keyed by the value derived from weekday.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.deliveryarea.Area
import com.telvinor.android.repositories.deliveryarea.DeliveryArea
import com.telvinor.android.repositories.deliveryarea.DeliveryCostRange
import com.telvinor.android.repositories.deliveryarea.fallback.LocationInfo
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OnlineStatus
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import com.telvinor.android.repositories.restaurant.model.LegalInfo
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.DeliveryAreaLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.DeliveryMethod
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantPayment
import com.telvinor.android.repositories.time.TimeWindow
import com.telvinor.android.repositories.utils.HeadacheUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

/**
 * Because strict is false, unknown XML elements are ignored, and because every element has
 * required set to false, a missing element leaves the field at its default.
 */
@Root(name = "rd", strict = false)
open class RestaurantDataCheckoutLegacy : RequestResult() {

    @field:Element(name = "nm", required = false)
    var name: String = ""

    @field:Element(name = "bn", required = false)
    var franchise: String = ""

    @field:Element(name = "dm", required = false)
    var deliveryMethod: DeliveryMethod? = null

    @field:Element(name = "ri", required = false)
    var id: String = ""

    @field:Element(name = "ad", required = false)
    var locationInfo: LocationInfo? = null

    // The stored address is refreshed from locationInfo on every read
    var address: Address = Address()
        get() = field.also {
            // The postcode goes into the address id. Without locationInfo, every text field
            // becomes empty and both coordinates become 0.0.
            it.id = locationInfo?.postcode ?: ""
            it.city = locationInfo?.town ?: ""
            it.street = locationInfo?.street ?: ""
            it.latitude = locationInfo?.latitude ?: 0.0
            it.longitude = locationInfo?.longitude ?: 0.0
        }

    @field:Element(name = "ds", required = false)
    var distance: Double = 0.0

    @field:Element(name = "ct", required = false)
    var serverTime: String? = null

    /**
     * Path("oo") means this element is read from inside a nested "oo" element rather than directly
     * under "rd". The same applies to the other fields marked with it.
     */
    @field:Element(name = "ft", required = false)
    @field:Path("oo")
    var _hasFoodTracker: Int = 0

    /**
     * Only a raw value of exactly 1 counts as true. Both 0, the default when the element is
     * missing, and any other number give false.
     */
    var hasFoodTracker: Boolean = false
        get() = _hasFoodTracker == 1

    /**
     * The rating comes on a scale of 10 and is converted to a scale of 5.
     */
    @field:Element(name = "rv", required = false)
    @field:Path("oo")
    var rating: Float = 0f
        get() = (field.toDouble() * 5 / 10).toFloat()

    @field:Element(name = "bd", required = false)
    @field:Path("oo")
    var ratingCount: Int = 0

    @field:Element(name = "cim", required = false)
    @field:Path("oo")
    var headerImageUrl: String = ""

    @field:Element(name = "nt", required = false)
    @field:Path("oo")
    var restaurantInfo: String = ""

    @field:Element(name = "sl", required = false)
    @field:Path("oo")
    var slogan: String = ""

    @field:Element(name = "lu", required = false)
    @field:Path("oo")
    var logoImageUrl: String = ""

    @field:Element(name = "ck", required = false)
    var cacheKey: String = ""

    /**
     * A null value from a missing element and any value other than 1 both give false.
     */
    @field:Element(name = "ce", required = false)
    var _clearEmail: Int? = null

    var clearEmail: Boolean = false
        get() = _clearEmail == 1

    @field:Element(name = "op", required = false)
    var _onlineStatus: Int = 0

    /**
     * Raw values 1 and 2 map to ONLINE, and every other value maps to OFFLINE. For example, the
     * default 0 gives OFFLINE.
     */
    var onlineStatus: OnlineStatus = OnlineStatus.ONLINE
        get() = (when (_onlineStatus) {
            1, 2 -> OnlineStatus.ONLINE
            else -> OnlineStatus.OFFLINE
        })

    @field:ElementList(entry = "me", name = "pm", required = false)
    var _paymentMethods: MutableList<RestaurantPayment> = ArrayList()

    // Payment methods are added to the stored map on every read
    var paymentMethods: LinkedHashMap<Int, PaymentMethodAbstract> = LinkedHashMap()
        get() {
            // A new factory is created on every read. The stored map is never cleared, so entries
            // are only added or overwritten by id.
            val paymentMethodFactory = PaymentMethodFactory()

            for (p in _paymentMethods) {

                // When two entries share an id, the later one in _paymentMethods replaces the
                // earlier one.
                field.put(p.id, paymentMethodFactory.create(p.id, p.transactionFixed, p.transactionPercentage))
            }

            return field
        }

    @field:Element(name = "wd", required = false)
    var weekday: Int = 0

    @field:Element(name = "dt", required = false)
    var _deliveryTime: DeliveryTimeLegacy? = null
    /**
     * Only the timeToday entries are used, and all of their windows go into a single list under
     * one key built from weekday. A null argument still produces that key, mapped to an empty
     * list.
     */
    fun parseTime(time: DeliveryTimeLegacy?): LinkedHashMap<Int, MutableList<TimeWindow>> {
        val deliveryTimeSet = LinkedHashMap<Int, MutableList<TimeWindow>>()
        // The pattern must match the start and end strings exactly. Otherwise parse throws a
        // ParseException, and the getters that call this method pass it on to their caller. Times
        // are read in the device's default time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        val timeWindowList = mutableListOf<TimeWindow>()
        time?.timeToday?.forEach {
            val timeWindow = TimeWindow()

            val startCalendar = Calendar.getInstance()
            val startDate = simpleDateFormat.parse(it.startTime)
            // Copying the parsed Date's milliseconds into a fresh Calendar gives each window its
            // own start and end objects.
            startCalendar.timeInMillis = startDate.time
            timeWindow.startTime = startCalendar
            val endCalendar = Calendar.getInstance()
            val endDate = simpleDateFormat.parse(it.endTime)
            endCalendar.timeInMillis = endDate.time
            timeWindow.endTime = endCalendar

            timeWindowList.add(timeWindow)

        }
        // The key is whatever HeadacheUtil.getCalendarByWS returns for the weekday value sent with
        // the record, not an index in the list.
        deliveryTimeSet[HeadacheUtil.getCalendarByWS(weekday)] = timeWindowList

        return deliveryTimeSet

    }

    /**
     * The map is rebuilt on every read, so a value assigned to this property is never returned.
     * pickupTime below works the same way with _pickupTime.
     */
    var deliveryTime: LinkedHashMap<Int, MutableList<TimeWindow>> = LinkedHashMap()
        get() = parseTime(_deliveryTime)

    @field:Element(name = "pt", required = false)
    var _pickupTime: DeliveryTimeLegacy? = null

    var pickupTime: LinkedHashMap<Int, MutableList<TimeWindow>> = LinkedHashMap()
        get() = parseTime(_pickupTime)

    // Order method 2 is used when no delivery method is known
    var deliveryType: DeliveryType = DeliveryType.DELIVERY_AND_PICKUP
        get() = DeliveryType.getValue(deliveryMethod?.orderMethod
                ?: 2)

    /**
     * The status is OPEN only when openClosed is exactly 1. A missing delivery method or missing
     * delivery block counts as CLOSED.
     */
    var deliveryOpeningStatus: OpeningStatus = OpeningStatus.CLOSED
        get() {
            if (deliveryMethod?.delivery?.openClosed == 1) {
                return OpeningStatus.OPEN
            }else {
                return OpeningStatus.CLOSED
            }
        }

    /**
     * This follows the same rule as deliveryOpeningStatus, but reads the pickup block instead.
     */
    var pickupOpeningStatus: OpeningStatus = OpeningStatus.CLOSED
        get() {
            if (deliveryMethod?.pickup?.openClosed == 1) {
                return OpeningStatus.OPEN

            }else {
                return OpeningStatus.CLOSED
            }
        }

    @field:Element(name = "ply", required = false)
    var _polygonStatus: Int = 0

    /**
     * How the raw number becomes a status is decided by PolygonStatus.getValue. The default 0 is
     * passed in when the element is missing.
     */
    var polygonStatus: PolygonStatus = PolygonStatus.NO_POLYGON
        get() = PolygonStatus.getValue(_polygonStatus)

    @field:Element(name = "lgl", required = false)
    var _legalInfoLegacy: LegalInfoLegacy? = null

    // The stored legal info is refreshed from _legalInfoLegacy on every read
    var legalInfo: LegalInfo = LegalInfo()
        get() = field.also {
            it.owner = _legalInfoLegacy?.owner ?: ""
            it.vat = _legalInfoLegacy?.vat ?: ""
            it.commercialRegister = _legalInfoLegacy?.commercialRegister ?: ""
            it.registrationNumber = _legalInfoLegacy?.registrationNumber ?: ""
            // A fresh Area replaces the address on every read, so changes made to a previously
            // returned address are discarded. The legacy postcode is stored as the id.
            it.address = Area()
            val address = it.address
            address.id = _legalInfoLegacy?.address?.postcode ?: ""
            address.city = _legalInfoLegacy?.address?.town ?: ""
            address.street = _legalInfoLegacy?.address?.street ?: ""
        }

    @field:ElementList(entry = "da", name = "dd", required = false)
    var _deliveryAreas: List<DeliveryAreaLegacy>? = null

    // The stored list is cleared and refilled from _deliveryAreas on every read
    var deliveryAreas: MutableList<DeliveryArea> = ArrayList()
        get() {
            val deliveryAreaList = field
            // Clearing first keeps repeated reads from appending duplicate areas. Any caller still
            // holding the list from an earlier read sees it emptied and refilled, because it is
            // the same instance.
            deliveryAreaList.clear()

            _deliveryAreas?.forEach {
                DeliveryArea().also {deliveryArea->
                    deliveryArea.ids = it.ids
                    deliveryArea.minimumOrderCost = it.minAmount

                    // Each area gets its own new ranges list. A null legacy ranges list results in
                    // an empty list instead of null.
                    val ranges = mutableListOf<com.telvinor.android.repositories.deliveryarea.DeliveryCostRange>()

                    it.ranges?.forEach {deliveryCostRangeLegacy->
                        DeliveryCostRange().also {deliveryCostRage->
                            deliveryCostRage.from = deliveryCostRangeLegacy.from
                            // The legacy field to becomes till. from and cost are copied
                            // unchanged.
                            deliveryCostRage.till = deliveryCostRangeLegacy.to
                            deliveryCostRage.cost = deliveryCostRangeLegacy.cost

                            ranges.add(deliveryCostRage)
                        }
                    }
                    deliveryArea.ranges = ranges

                    deliveryAreaList.add(deliveryArea)

                }
            }
            // When _deliveryAreas is null, this returns the stored list, now empty.
            return deliveryAreaList
        }
}
