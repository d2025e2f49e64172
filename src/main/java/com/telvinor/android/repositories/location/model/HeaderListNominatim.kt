/*
 * List header item: every field holds a fixed empty or zero value, and title is the type's enum
 * name, for example "USER_ADDRESS".
 */
package com.telvinor.android.repositories.location.model

@Deprecated(message = "Not necessary in new design")
data class HeaderListNominatim(override val type: INominatim.Type) : INominatim {
    override val longitude: Double = 0.0
    override val latitude: Double = 0.0
    override val query: String = ""
    override var street: String = ""
    override var postcode: String = ""
    override var city: String = ""
    override val houseNumber: String = ""
    override val isoCode: String = ""
    override val title: String
        get() = type.name
}
