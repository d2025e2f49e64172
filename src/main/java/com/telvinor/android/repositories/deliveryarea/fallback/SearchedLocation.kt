/*
 * Maps the XML element "cp" onto plain strings through Simple XML; unknown child elements are
 * ignored, and any child that is missing leaves its field as an empty string.
 */
package com.telvinor.android.repositories.deliveryarea.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The "cp" location the restaurant list was searched for; absent parts stay empty.
 */
@Root(name = "cp", strict = false)
class SearchedLocation {
    /**
     * Each element is optional, so a reply holding only ct still parses.
     */
    @field:Element(name = "pc", required = false)
    var postcode: String = ""

    @field:Element(name = "ct", required = false)
    var city: String = ""

    @field:Element(name = "st", required = false)
    var street: String = ""

    @field:Element(name = "vci", required = false)
    var vietnamCityId: String = ""

    @field:Element(name = "vcn", required = false)
    var vietnamCityName: String = ""

    @field:Element(name = "vdi", required = false)
    var vietnamDistrictId: String = ""

    @field:Element(name = "vdn", required = false)
    var vietnamDistrictName: String = ""
}
