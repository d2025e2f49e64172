package com.telvinor.android.repositories.deliveryarea.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * An "ad" address. The list names the place city, the restaurant detail names it town.
 */
@Root(name = "ad", strict = false)
class LocationInfo {
    @field:Element(name = "pc", required = false)
    var postcode: String? = null

    @field:Element(name = "ct", required = false)
    var city: String? = null

    @field:Element(name = "tn", required = false)
    var town: String? = null

    @field:Element(name = "st", required = false)
    var street: String? = null

    @field:Element(name = "la", required = false)
    var latitude: Double? = null

    @field:Element(name = "lo", required = false)
    var longitude: Double? = null
}
