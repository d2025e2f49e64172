/*
 * Groups area ids with cost ranges and a minimum order cost, each empty or zero until set.
 */
package com.telvinor.android.repositories.deliveryarea

import java.math.BigDecimal
import java.util.ArrayList

class DeliveryArea {
    var ids: List<String> = ArrayList()
    var ranges: List<DeliveryCostRange> = ArrayList()
    var minimumOrderCost: BigDecimal = BigDecimal.ZERO
}
