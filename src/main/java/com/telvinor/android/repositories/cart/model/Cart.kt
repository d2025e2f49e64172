package com.telvinor.android.repositories.cart.model

import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.ProductStatus
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.products.AutoAddProduct
import com.telvinor.android.repositories.time.TimeUtils
import java.math.BigDecimal
import java.util.Calendar

/**
 * One restaurant's order: products keyed by CartProduct.uniqueId, the discounts and auto-add
 * products taken from the menu at the last update().
 */
class Cart {
    val products = LinkedHashMap<String, CartProduct>()
    val discounts = ArrayList<CartDiscount>()
    private var autoAddProducts: List<AutoAddProduct> = emptyList()

    /**
     * The same size with the same additions raises the amount of the line already there.
     */
    fun add(product: CartProduct): ProductStatus {
        if (!product.isAvailable()) return ProductStatus.UNAVAILABLE
        val line = products[product.uniqueId]
        if (line != null) line.amount += product.amount else products[product.uniqueId] = product
        return ProductStatus.SUCCESS
    }

    fun remove(product: CartProduct) {
        products.remove(product.uniqueId)
    }

    fun setProductQuantity(product: CartProduct, quantity: Int) {
        products[product.uniqueId]?.amount = quantity
    }

    fun setProductRemark(product: CartProduct, remark: String) {
        products[product.uniqueId]?.addComment(remark)
    }

    /**
     * Takes the menu's auto-add products for the delivery type and works out again the discounts
     * valid today.
     */
    fun update(menu: Menu, deliveryType: DeliveryType) {
        autoAddProducts = menu.autoAddProducts.values.filter { it.deliveryType.isActiveDeliveryType(deliveryType) }
        discounts.clear()
        for (discount in menu.getDiscounts(Calendar.getInstance(TimeUtils.getTimeZone("NL")))) {
            if (discount.isDeliveryTypeSupported(deliveryType)) {
                discounts.addAll(discount.validateDiscount(this, deliveryType))
            }
        }
    }

    /**
     * Products with their additions, before discounts.
     */
    fun getBaseTotalPrice(deliveryType: DeliveryType): BigDecimal =
        products.values.fold(BigDecimal.ZERO) { total, product -> total.add(product.getTotalPrice(deliveryType)) }

    fun getAutoAddProductPrice(deliveryType: DeliveryType): BigDecimal =
        autoAddProducts.fold(BigDecimal.ZERO) { total, product -> total.add(product.getPrice(deliveryType)) }
}
