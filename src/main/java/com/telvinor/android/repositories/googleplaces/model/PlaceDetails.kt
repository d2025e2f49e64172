/*
 * Holds place details that Gson fills from JSON, where SerializedName maps snake_case keys onto
 * these properties. Every field is nullable and starts as null, so keys absent from the JSON stay
 * null.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.google.gson.annotations.SerializedName
import com.telvinor.android.repositories.googleplaces.model.nested.AddressComponent
import com.telvinor.android.repositories.googleplaces.model.nested.Geometry
import com.telvinor.android.repositories.googleplaces.model.nested.getShortName

class PlaceDetails {
    @SerializedName("address_components")
    var addressComponents: List<AddressComponent>? = null

    @SerializedName("formatted_address")
    var formattedAddress: String? = null

    var geometry: Geometry? = null

    @SerializedName("place_id")
    var placeId: String? = null
    var reference: String? = null
    var types: List<String>? = null

    /**
     * Computed again on each read from addressComponents rather than stored; it is null whenever
     * addressComponents is null.
     */
    val postcode: String?
        get() = addressComponents?.getShortName("postal_code")
}
