/*
 * Carries the data needed to place an order and derives the product string sent with it. For
 * example, two units of size "s1" with additions "a1" and "a2", plus one "s2" with no additions,
 * give "s1,a1,a2;s1,a1,a2;s2".
 */
package com.telvinor.android.repositories.order.datasources

import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.order.model.OrderAddress
import com.telvinor.android.repositories.service.IRequestParameters

/**
 * An order as placeorder sends it. deliveryMethod: 0 delivery, 1 pickup.
 */
data class OrderRequestParameters(
    val restaurantId: String,
    val deliveryTime: String,
    val address: OrderAddress,
    val email: String,
    val companyName: String?,
    val userName: String,
    val credentials: String,
    val remark: String,
    val notificationId: String,
    val deliveryAreaId: String?,
    val paymentMethodId: Int,
    val deliveryMethod: Int,
    val bankId: String,
    val products: List<CartProduct>,
    val newsletter: Boolean,
    val latitude: Double,
    val longitude: Double,
    val isLocationAccurate: Boolean,
    val siteCode: String?,
    val packageName: String
) : IRequestParameters {
    /** Each product as "sizeId,additionId,…", once per unit, products joined by ";". */
    val formattedOrder: String
        get() = products.flatMap { product ->
            List(product.amount) { (listOf(product.sizeId) + (product.additions?.map { it.id } ?: emptyList())).joinToString(",") }
        }.joinToString(";")

    /**
     * The text names only the restaurant, the payment and delivery methods, and whether
     * credentials are non-empty. It leaves out the credentials themselves and the personal fields.
     */
    override fun getParameters() = "OrderRequestParameters($restaurantId, $paymentMethodId, $deliveryMethod, ${credentials != ""})"
}
