package com.telvinor.android.repositories.enums

/**
 * Outcome of adding a product to the cart; UNAVAILABLE when its category is closed.
 */
enum class ProductStatus {
    SUCCESS,
    UNAVAILABLE
}
