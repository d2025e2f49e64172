/*
 * Gson model of a Google geocode reply: a list of Geocode entries whose address fields are derived
 * from their address components by type. Each Geocode can become a GeocodeNominatim tagged with a
 * country code.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.google.gson.annotations.SerializedName
import com.telvinor.android.repositories.googleplaces.model.nested.AddressComponent
import com.telvinor.android.repositories.googleplaces.model.nested.Geometry
import com.telvinor.android.repositories.googleplaces.model.nested.getShortName
import com.telvinor.android.repositories.location.model.GeocodeNominatim

class GoogleGeocodeResult {
    var results: List<Geocode>? = null

    /**
     * One geocode result. The address parts are read from its components on each access.
     */
    class Geocode : ReverseGeocodeResult {
        @SerializedName("formatted_address")
        var formattedAddress: String? = null

        var geometry: Geometry? = null

        @SerializedName("address_components")
        var addressComponents: List<AddressComponent>? = null

        /**
         * Each getter scans the components anew: with a component whose types contain "route" and
         * short name "Damrak", street is "Damrak". No components, or no component of that type,
         * gives null; with several, the first wins.
         */
        override val postcode get() = addressComponents?.getShortName("postal_code")
        val houseNumber get() = addressComponents?.getShortName("street_number")
        override val street get() = addressComponents?.getShortName("route")
        override val city get() = addressComponents?.getShortName("locality")
        override val country get() = addressComponents?.getShortName("country")
        val adminArea1 get() = addressComponents?.getShortName("administrative_area_level_1")
        val adminArea2 get() = addressComponents?.getShortName("administrative_area_level_2")

        fun toNominatim(isoCode: String?) = GeocodeNominatim(this, isoCode)
    }
}
