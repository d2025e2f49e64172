/*
 * Reads a legacy dm XML element that holds an integer order method and optional delivery and
 * pickup settings.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "dm", strict = false)
class DeliveryMethod {

    /**
     * Stays 0 when ah is missing.
     */
    @field:Element(name = "ah", required = false)
    var orderMethod: Int = 0

    /**
     * Null when dl is missing, and pickup is null in the same way when pu is missing.
     */
    @field:Element(name = "dl", required = false)
    var delivery: DeliveryTypeLegacy? = null

    @field:Element(name = "pu", required = false)
    var pickup: DeliveryTypeLegacy? = null

}
