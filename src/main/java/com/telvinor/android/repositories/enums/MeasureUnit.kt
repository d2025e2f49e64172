package com.telvinor.android.repositories.enums

/**
 * Unit a product's unit price refers to.
 */
enum class MeasureUnit {
    KILOGRAM,
    LITER
}
