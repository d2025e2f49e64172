package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * A payment method entry "me" of a restaurant, with its fixed and percentage transaction costs.
 */
@Root(name = "me", strict = false)
class RestaurantPayment {
    @field:Element(name = "id", required = false)
    var id: Int = 0

    @field:Element(name = "fc", required = false)
    var transactionFixed: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "pc", required = false)
    var transactionPercentage: BigDecimal = BigDecimal.ZERO
}
