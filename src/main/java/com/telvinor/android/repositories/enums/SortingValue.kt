/*
 * Maps numeric sort codes 1 to 11 to sort orders; getValue scans the constants in declaration
 * order.
 */
package com.telvinor.android.repositories.enums

import java.io.Serializable

enum class SortingValue constructor(val type: kotlin.Int) : Serializable {
    RELEVANT(1),
    NEWEST(2),
    REVIEW(3),
    DISTANCE(4),
    POPULARITY(5),
    AVERAGE_PRICE(6),
    DELIVERY_COST(7),
    MINIMAL_ORDER(8),
    ALPHABETICAL(9),
    DISCOUNTS(10),
    ESTIMATED_DELIVERY_TIME(11);

    private fun compare(i: kotlin.Int): Boolean {
        return this.type == i
    }

    companion object {
        @JvmStatic
        fun getValue(id: kotlin.Int): SortingValue {
            for (v in SortingValue.values()) {
                if (v.compare(id)) {
                    return v
                }
            }
            println("Value not found, use default")
            return RELEVANT
        }
    }
}
