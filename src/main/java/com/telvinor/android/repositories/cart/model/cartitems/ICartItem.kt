package com.telvinor.android.repositories.cart.model.cartitems

/**
 * Marks a cart line: a product or a discount.
 */
interface ICartItem
