package com.telvinor.android.repositories.order.model

/**
 * An addition as sent with an order line.
 */
class OrderItemAddition(val id: String, val name: String, val amount: Int, val productAmount: Int)
