/*
 * Wraps a discount as a cart item: id, name and delivery type are read from the wrapped discount,
 * while the unit price and movPrice given at construction are scaled by amount for totals.
 */
package com.telvinor.android.repositories.cart.model.cartitems

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import java.math.BigDecimal

class CartDiscount(private val discount: DiscountAbstract,
                   val price: BigDecimal,
                   val movPrice: BigDecimal,
                   private val productNames: Array<String>? = null) : ICartItem {
    private var id = ""
    private var name = ""
    private var deliveryType: DeliveryType? = null
    var amount = 1

    fun getId(): String{
        return discount.id
    }

    fun getName(): String{
        return discount.name
    }

    fun getDeliveryType(): DeliveryType?{
        return discount.deliveryType
    }

    fun getTotalPrice(): BigDecimal {
        // With price 2.50 and amount 3 this gives 7.50, and an amount of zero gives zero.
        return price.multiply(BigDecimal(amount))
    }

    fun getTotalMovPrice(): BigDecimal {
        return movPrice.multiply(BigDecimal(amount))
    }

    fun getProductNames(): String{
        // Null names give an empty string, and ["A", "B"] gives "A, B".
        return productNames?.joinToString(", ") ?: ""
    }
}
