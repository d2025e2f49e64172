package com.telvinor.android.repositories.menu.model

import com.telvinor.android.repositories.enums.MeasureUnit
import java.math.BigDecimal

/**
 * Allergens, additives and nutrition facts of a product; unit and unit prices only for products
 * sold by weight or volume.
 */
class FoodInformation {
    var allergens: List<String>? = null
    var additives: List<String>? = null
    var nutritionFacts: String? = null
    var caffeine: Float = 0.0f
    var alcoholPerVolume: Float = 0.0f
    var depositAmount: BigDecimal? = null
    var unit: MeasureUnit? = null
    var unitAmount: Double = 0.0
    var deliveryPricePerUnit: BigDecimal? = null
    var pickupPricePerUnit: BigDecimal? = null
}
