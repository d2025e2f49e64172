package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The element names s1 to s9 map in order to the criteria below. strict = false ignores unknown
 * children. A missing key leaves 0.0, which cannot be told apart from a zero the server actually
 * sent.
 */
@Root(name = "sr", strict = false)
class SortingValues {

    /**
     * bestMatch value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s1", required = false)
    var bestMatch: Double = 0.0

    /**
     * newest value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s2", required = false)
    var newest: Double = 0.0

    /**
     * averageRating value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s3", required = false)
    var averageRating: Double = 0.0

    /**
     * distance value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s4", required = false)
    var distance: Double = 0.0

    /**
     * popularity value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s5", required = false)
    var popularity: Double = 0.0

    /**
     * averageProductPrice value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s6", required = false)
    var averageProductPrice: Double = 0.0

    /**
     * deliveryCosts value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s7", required = false)
    var deliveryCosts: Double = 0.0

    /**
     * minimalCosts value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s8", required = false)
    var minimalCosts: Double = 0.0

    /**
     * averageDeliveryTime value to sort the results.
     * Default for field missing initialize to 0
     */
    @field:Element(name = "s9", required = false)
    var averageDeliveryTime: Double = 0.0
}
