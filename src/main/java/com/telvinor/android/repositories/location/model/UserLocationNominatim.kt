/*
 * Adapts a device location result and its reverse-geocoded address into an INominatim of type
 * USER_GEO. Address fields map across, with country becoming isoCode, and coordinates are set only
 * when the result is a UserLocationSuccess.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeResult
import com.telvinor.android.repositories.userlocation.UserLocationResult
import com.telvinor.android.repositories.userlocation.UserLocationSuccess

data class UserLocationNominatim(
    val locationResult: UserLocationResult?,
    val address: ReverseGeocodeResult?
) : INominatim {

    override val houseNumber: String? = null

    override val street: String? = this.address?.street

    override val postcode: String? = this.address?.postcode

    override val city: String? = this.address?.city

    override val isoCode: String? = this.address?.country

    override val latitude = (locationResult as? UserLocationSuccess)?.location?.latitude

    override val longitude = (locationResult as? UserLocationSuccess)?.location?.longitude

    override val type = INominatim.Type.USER_GEO

    /**
     * This must stay below street and city, since initializers run in order. Both parts are joined
     * with ", " only when both exist: street "Main St" with city null gives "Main St", and both
     * null gives "".
     */
    override val query = buildString {
        street?.let { append(street) }
        if (street != null && city != null) {
            append(", ")
        }
        city?.let { append(city) }
    }

    override val title: String
        get() = query
}
