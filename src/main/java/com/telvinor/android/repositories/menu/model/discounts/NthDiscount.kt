/*
 * Discounts the cheapest eligible units in the cart, where a unit is eligible if its size is in
 * the first size group. One entry per unit is collected and sorted by price in ascending order.
 * When isRepeat is set, one discount is given for every full set of nth units; otherwise at most
 * one discount is given. Each discounted unit gets its own CartDiscount with its base and mov
 * discount.
 */
package com.telvinor.android.repositories.menu.model.discounts

import com.google.gson.annotations.SerializedName
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import kotlin.comparisons.compareValues

class NthDiscount : DiscountAbstract() {
    @SerializedName("repeatDiscount")
    var isRepeat = false

    @SerializedName("discountNumber")
    var nth = 0
    override fun getAlgorithmType(): AlgorithmType {
        return AlgorithmType.NTH
    }

    override fun validateDiscount(cart: Cart, deliveryType: DeliveryType): ArrayList<CartDiscount> {
        val cartDiscounts = ArrayList<CartDiscount>()
        val productList = ArrayList<CartProduct>()
        for (product in cart.products.values) {
            if (isSizeValid(product.sizeId)) {
                for (i in 1..product.amount) {
                    productList.add(product)
                }
            }
        }

        if (productList.size >= nth) {
            if (productList.size > 1) {
                // Ascending order puts the cheapest units first, and the loop below takes units
                // from the start.
                val sortedList = productList.sortedWith(Comparator { p1, p2 -> compareValues(p1.getPrice(deliveryType, isAdditionIncluded), p2.getPrice(deliveryType, isAdditionIncluded)) })
                productList.clear()
                productList.addAll(sortedList)
            }

            // The count is the number of full sets of nth. For example, 7 units with nth 3 give (7
            // - 1) / 3 = 2, so the two cheapest units are discounted.
            for (i in 0 until (productList.size - productList.size % nth) / nth) {
                val product = productList[i]
                val basePrice = calculateDiscount(product.getPrice(deliveryType, isAdditionIncluded))
                val movPrice = calculateMovPrice(product, deliveryType)
                cartDiscounts.add(CartDiscount(this, basePrice, movPrice, arrayOf(product.name)))
                // Without repeat, only the cheapest unit is discounted.
                if (!isRepeat) {
                    break
                }
            }
        }
        return cartDiscounts
    }
}
