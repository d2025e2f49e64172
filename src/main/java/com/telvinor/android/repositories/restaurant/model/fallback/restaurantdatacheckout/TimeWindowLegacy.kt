/*
 * Holds one time window read from legacy XML, with the start in an st element and the end in an et
 * element, both kept as raw strings.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(strict = false)
class TimeWindowLegacy {

    /**
     * Both elements are optional; a missing one leaves its property null.
     */
    @get:Element(name = "st", required = false)
    @set:Element(name = "st", required = false)
    var startTime: String? = null

    @get:Element(name = "et", required = false)
    @set:Element(name = "et", required = false)
    var endTime: String? = null
}
