/*
 * An addition product that can be marked sold out and turned into an order line item.
 */
package com.telvinor.android.repositories.menu.model.products

import com.telvinor.android.repositories.order.model.OrderItemAddition
import java.util.ArrayList

class Addition: ProductAbstract() {
    /**
     * Defaults to false unless it is set.
     */
    var soldOut: Boolean = false
    @Deprecated(message = "use foodInformation")
    var additives: ArrayList<String>? = null
    @Deprecated(message = "use foodInformation")
    var allergens: ArrayList<String>? = null
    @Deprecated(message = "use foodInformation")
    var alcholVolume: Float = 0.0f
    @Deprecated(message = "use foodInformation")
    var caffeineAmount: Float = 0.0f
    @Deprecated(message = "use foodInformation")
    var nutritionFacts: String? = null


    /**
     * Passes this addition's id and name, plus two literal 1 arguments, to OrderItemAddition.
     */
    fun toOrderItemAddition(): OrderItemAddition {
        return OrderItemAddition(this.id, this.name,1, 1)
    }
}
