/*
 * Holds a cost with its from and till bounds, each zero until set.
 */
package com.telvinor.android.repositories.deliveryarea

import java.math.BigDecimal

class DeliveryCostRange {
    var from: BigDecimal = BigDecimal.ZERO
   var till: BigDecimal = BigDecimal.ZERO
    var cost: BigDecimal = BigDecimal.ZERO
}
