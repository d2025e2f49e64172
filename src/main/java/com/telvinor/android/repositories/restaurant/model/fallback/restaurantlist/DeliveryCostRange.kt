package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A "co" cost range of a delivery area: orders from [from] to [to] pay [cost].
 */
@Root(name = "co", strict = false)
class DeliveryCostRange {
    @field:Element(name = "fr", required = false)
    var from: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "to", required = false)
    var to: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "ct", required = false)
    var cost: BigDecimal = BigDecimal.ZERO
}
