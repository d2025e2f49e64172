package com.telvinor.android.repositories.order.model

/**
 * The contact and delivery address an order is sent with.
 */
data class OrderAddress(
    val name: String?,
    val street: String,
    val city: String,
    val postcode: String,
    val phone: String,
    val email: String?
)
