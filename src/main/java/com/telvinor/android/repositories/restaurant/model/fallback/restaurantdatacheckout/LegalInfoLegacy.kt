/*
 * Maps the backend's "lgl" XML element onto the restaurant's legal details: address, owner, VAT,
 * commercial register and registration number.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.deliveryarea.fallback.LocationInfo
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Container for legal information of the restaurant
 * supplied as xml from the backend
 */
@Root(strict = false, name = "lgl")
class LegalInfoLegacy {
    @field:Element(name = "adr", required = false)
    var address: LocationInfo? = null

    /**
     * Every element is optional, so absent text fields keep an empty string and a missing address
     * stays null.
     */
    @field:Element(name = "own", required = false)
    var owner: String = ""

    @field:Element(name = "vat", required = false)
    var vat: String = ""

    @field:Element(name = "tcr", required = false)
    var commercialRegister: String = ""

    @field:Element(name = "crn", required = false)
    var registrationNumber: String = ""
}
