/*
 * Simple XML model of the getaddresslist reply. An "al" root holds the user's name and a flat run
 * of "ua" address entries, and each entry may have an "ex" block of extra address details. No
 * element is required, and the non-strict roots skip unknown elements. A field whose element is
 * absent keeps its empty default.
 */
package com.telvinor.android.repositories.addresses.fallback

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The webservice's address list of a user (getaddresslist). Missing elements stay empty.
 */
@Root(name = "al", strict = false)
class UserAddressLegacy : RequestResult() {
    /**
     * An "al" without "fn" or "ln" leaves the names as empty strings, not null.
     */
    @field:Element(name = "fn", required = false)
    var firstName: String = ""

    @field:Element(name = "ln", required = false)
    var lastName: String = ""

    /**
     * inline means the "ua" entries sit directly under "al" with no wrapping list element; with no
     * entries the empty list stays.
     */
    @field:ElementList(entry = "ua", inline = true, required = false)
    var addresses: List<AddressLegacy> = ArrayList()

    @Root(name = "ua", strict = false)
    class AddressLegacy {
        @field:Element(name = "id", required = false)
        var id: String = ""

        @field:Element(name = "pc", required = false)
        var postcode: String = ""

        @field:Element(name = "st", required = false)
        var street: String = ""

        @field:Element(name = "hn", required = false)
        var houseNumber: String = ""

        @field:Element(name = "ci", required = false)
        var city: String = ""

        @field:Element(name = "ph", required = false)
        var phoneNumber: String = ""

        @field:Element(name = "vc", required = false)
        var vietnamCity: String = ""

        @field:Element(name = "vds", required = false)
        var vietnamDistrictSimplified: String = ""

        @field:Element(name = "vd", required = false)
        var vietnamDistrict: String = ""

        @field:Element(name = "vi", required = false)
        var vietnamId: String = ""

        // Defaults to an empty ExtraInfoLegacy, so readers can go through extraInfo without a null
        // check when "ex" is missing.
        @field:Element(name = "ex", required = false)
        var extraInfo: ExtraInfoLegacy = ExtraInfoLegacy()
    }

    /**
     * The element names here are full words, unlike the short tags of the enclosing elements. None
     * is required, so a tag the reply does not use leaves the matching field empty instead of
     * failing the parse.
     */
    @Root(name = "ex", strict = false)
    class ExtraInfoLegacy {
        @field:Element(name = "company", required = false)
        var company: String = ""

        @field:Element(name = "flatnumber", required = false)
        var flatNumber: String = ""

        @field:Element(name = "accesscode", required = false)
        var accessCode: String = ""

        @field:Element(name = "entrance", required = false)
        var entrance: String = ""

        @field:Element(name = "stock", required = false)
        var stock: String = ""

        @field:Element(name = "floor", required = false)
        var floor: String = ""

        @field:Element(name = "door", required = false)
        var door: String = ""

        @field:Element(name = "residencetype", required = false)
        var residencetype: String = ""

        @field:Element(name = "apartmentname", required = false)
        var apartmentName: String = ""

        @field:Element(name = "buildingname", required = false)
        var buildingName: String = ""

        @field:Element(name = "hotelname", required = false)
        var hotelName: String = ""

        @field:Element(name = "roomnumber", required = false)
        var roomNumber: String = ""

        @field:Element(name = "compoundname", required = false)
        var compoundName: String = ""

        @field:Element(name = "compoundaddress", required = false)
        var compoundAddress: String = ""

        @field:Element(name = "ward", required = false)
        var ward: String = ""
    }
}
