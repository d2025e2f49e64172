/*
 * Adapts a saved UserAddress to INominatim by copying its fields. It also builds a one-line query,
 * which doubles as the title.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.addresses.model.UserAddress

/**
 * A saved address of the user; its id holds the postcode (see UserAddressConverter).
 */
class UserAddressNominatim(address: UserAddress) : INominatim {
    override val street: String? = address.street
    override val houseNumber: String? = address.houseNumber
    override val postcode: String? = address.id
    override val city: String? = address.city
    override val latitude: Double? = address.latitude
    override val longitude: Double? = address.longitude
    override val isoCode: String? = null
    override val type = INominatim.Type.USER_ADDRESS
    /**
     * Blank parts are dropped. For example, street "Main", number "5", postcode "1234AB" and a
     * blank city give "Main 5, 1234AB". If both street and number are empty, the trimmed first
     * part is empty and dropped too.
     */
    override val query: String? = listOf("$street $houseNumber".trim(), postcode, city).filter { !it.isNullOrBlank() }.joinToString(", ")

    override val title: String
        get() = query.orEmpty()
}
