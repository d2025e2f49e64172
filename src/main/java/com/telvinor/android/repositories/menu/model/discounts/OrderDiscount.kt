/*
 * Gives a single discount on the whole order once its base total, including the price of
 * auto-added products, reaches minAmount. The discount value comes from calculateDiscount on that
 * total, and the mov part is always zero.
 */
package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount
import com.telvinor.android.repositories.enums.DeliveryType
import java.math.BigDecimal

class OrderDiscount : DiscountAbstract() {
    var minAmount: BigDecimal = BigDecimal.ZERO

    override fun getAlgorithmType(): AlgorithmType {
        return AlgorithmType.ORDER
    }

    override fun validateDiscount(cart: Cart, deliveryType: DeliveryType): ArrayList<CartDiscount> {
        val cartDiscounts = ArrayList<CartDiscount>()

        val basePrice = cart.getBaseTotalPrice(deliveryType).add(cart.getAutoAddProductPrice(deliveryType))

        // The comparison is inclusive, so a total exactly equal to minAmount qualifies.
        if (minAmount <= basePrice) {
            cartDiscounts.add(CartDiscount(this, calculateDiscount(basePrice), BigDecimal.ZERO))
        }
        return cartDiscounts
    }
}
