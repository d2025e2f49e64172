package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Data container for delivery time
 * supplied as xml from the backend
 */
@Root(strict = false)
class DeliveryTimeLegacy {
    /**
     * Each list reads "ti" entries; it stays null, not empty, when its element is absent from the
     * xml.
     */
    @field:ElementList(name = "td", entry = "ti", required = false)
    var timeToday : ArrayList<TimeWindowLegacy>? = null

    @field:ElementList(name = "tm", entry = "ti", required = false)
    var timeTomorrow : ArrayList<TimeWindowLegacy>? = null
}
