/*
 * Declares what a menu discount must answer: its amount on a price, and calculateMovPrice for a
 * cart product and delivery type. It also says which sizes, times and delivery types it covers,
 * and which cart discount rows it yields.
 */
package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import java.math.BigDecimal
import java.util.Calendar

interface IDiscount {
    fun calculateDiscount(price: BigDecimal): BigDecimal
    fun calculateMovPrice(product: CartProduct, deliveryType: DeliveryType): BigDecimal
    /**
     * Takes the size together with its position.
     */
    fun isSizeValid(sizeId: String, positionId: Int): Boolean
    /**
     * Checks the size on its own.
     */
    fun isSizeValid(sizeId: String): Boolean
    fun isAvailable(calendar: Calendar): Boolean
    fun isDeliveryTypeSupported(deliveryType: DeliveryType): Boolean

    /**
     * The discount rows this discount earns on the cart's products.
     */
    fun validateDiscount(cart: Cart, deliveryType: DeliveryType): ArrayList<CartDiscount>
}
