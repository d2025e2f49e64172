package com.telvinor.android.repositories.addresses.model

import com.telvinor.android.repositories.deliveryarea.Area

/**
 * Every field here starts as an empty string rather than null, so an empty value means the detail
 * is absent. getFormattedUserAddress and UserAddressConverter check for this with isNotEmpty
 * instead of null checks. UserAddressConverter never sets intercom, so converted addresses keep it
 * empty.
 */
open class Address : Area() {
    /**
     * Phone number of this address.
     */
    var phoneNumber = ""

    /**
     * Company name of this address.
     */
    var company = ""

    /**
     * Flat number of this address.
     */
    var flatNumber = ""

    /**
     * Access code for this address.
     */
    var accessCode = ""

    /**
     * Entrance name or number of this address.
     */
    var entrance = ""

    /**
     * Door name or number of this address.
     */
    var door = ""

    /**
     * Floor name or number of this address.
     */
    var floor = ""

    /**
     * Intercom number of this address.
     */
    var intercom = ""

    /**
     * Vietnam City of this address.
     */
    var vietnamCity = ""

    /**
     * Vietnam District simplified of this address.
     */
    var vietnamDistrictSimplified = ""

    /**
     * Vietnam District of this address.
     */
    var vietnamDistrict = ""

    /**
     * Vietnam ID of this address.
     */
    var vietnamId = ""

    /**
     * Vietnam WARD of this address.
     */
    var ward = ""

    /**
     * The type of residence for this address.
     */
    var residenceType = ""

    /**
     * The apartment name of this address.
     */
    var apartmentName = ""

    /**
     * The room number of this address.
     */
    var roomNumber = ""

    /**
     * The hotel name of this address.
     */
    var hotelName = ""

    /**
     * The building name of this address.
     */
    var buildingName = ""

    /**
     * The compound name of this address.
     */
    var compoundName = ""

    /**
     * The compound address of this address.
     */
    var compoundAddress = ""
}
