/*
 * Describes a delivery area read from a legacy dc XML element: its cost ranges, a list of ids and
 * a minimum amount.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "dc", strict = false)
class DeliveryAreaLegacy {

    /**
     * Inline means the co entries sit directly inside dc with no wrapper; if none appear, ranges
     * stays null, while ids stays an empty list.
     */
    @field:ElementList(entry = "co", inline = true, required = false)
    var ranges: List<DeliveryCostRange>? = null

    @field:ElementList(entry = "pc", name = "pp", required = false)
    var ids: List<String> = ArrayList()

    /**
     * Stays zero when ma is missing.
     */
    @field:Element(name = "ma", required = false)
    var minAmount : BigDecimal = BigDecimal.ZERO
}
