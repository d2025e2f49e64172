/*
 * Discounts every unit of each cart product whose size is in the first size group, and each unit
 * becomes its own CartDiscount. When maximum is positive, collection stops once the discounts with
 * this id already in the cart, plus those collected so far, reach maximum.
 */
package com.telvinor.android.repositories.menu.model.discounts

import com.google.gson.annotations.SerializedName
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount
import com.telvinor.android.repositories.enums.DeliveryType

class ProductDiscount : DiscountAbstract() {
    /**
     * A value of 0 or less means there is no cap.
     */
    @SerializedName("discountNumber")
    private var maximum = 0
    override fun getAlgorithmType(): AlgorithmType {
        return AlgorithmType.PRODUCT
    }

    override fun validateDiscount(cart: Cart, deliveryType: DeliveryType): ArrayList<CartDiscount> {
        val cartDiscounts = ArrayList<CartDiscount>()

        for (product in cart.products.values) {
            if (isSizeValid(product.sizeId)) {
                for (i in 1..product.amount) {
                    // The cap counts discounts with this id already in cart.discounts plus the
                    // ones collected in cartDiscounts during this call.
                    if (maximum > 0 && cart.discounts.filter { discount -> discount.getId() == id }.size + cartDiscounts.size >= maximum) {
                        // Returning here skips all remaining units and products. For example, with
                        // maximum 3, one matching discount already in the cart and five eligible
                        // units, two discounts are added.
                        return cartDiscounts
                    } else {
                        val basePrice = calculateDiscount(product.getPrice(deliveryType, isAdditionIncluded))
                        val movPrice = calculateMovPrice(product, deliveryType)
                        cartDiscounts.add(CartDiscount(this, basePrice, movPrice, arrayOf(product.name)))
                    }
                }
            }
        }
        return cartDiscounts
    }
}
