/*
 * Adapts a geocode result into an INominatim. The constructor copies postcode, coordinates,
 * address parts and formatted address, then derives query from the formatted address cut at its
 * last comma. Both title and displayPlace return that query.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.googleplaces.model.GoogleGeocodeResult

class GeocodeNominatim(geocode: GoogleGeocodeResult.Geocode, override val isoCode: String? = null) : INominatim {
    override var postcode: String? = null
    override var city: String? = null
    override var houseNumber: String? = null
    override var type: INominatim.Type = INominatim.Type.GOOGLE_GEOCODE
    override var longitude: Double? = null
    override var latitude: Double? = null
    override var street: String? = null
    override var query: String? = null

    var description: String? = null
    val displayPlace get() = title

    init {
        postcode = geocode.postcode
        latitude = geocode.geometry?.location?.lat
        longitude = geocode.geometry?.location?.lng
        description = geocode.formattedAddress

        // value is read but not used
        geocode.addressComponents

        houseNumber = geocode.houseNumber
        street = geocode.street
        city = geocode.city

        // "Main St 5, 10115 Berlin, Germany" gives "Main St 5, 10115 Berlin"; a leading comma at
        // index 0 yields an empty query.
        val showDescription = description?.lastIndexOf(",")?.takeIf { it >= 0 }
        // without a comma the whole description is kept
        query = description?.removeRange(showDescription ?: (description?.length ?: 0), (description?.length ?: 0))
    }

    /**
     * Empty when the geocode had no formatted address.
     */
    override val title: String
        get() = query ?: ""

}
