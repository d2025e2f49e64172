package com.telvinor.android.repositories.enums

/**
 * How a restaurant's delivery area is given; [type] indexes the legacy RestaurantAbstract.PolygonStatus.
 */
enum class PolygonStatus(val type: Int) {
    NO_POLYGON(0),
    DELIVERY(1),
    NO_DELIVERY(2),
    NO_COORDINATES(3);

    companion object {
        /**
         * An unknown type reads as NO_POLYGON.
         */
        @JvmStatic
        fun getValue(type: Int): PolygonStatus = values().firstOrNull { it.type == type } ?: NO_POLYGON
    }
}
