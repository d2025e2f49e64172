/*
 * Wraps text the user typed as an INominatim of type MANUAL_INPUT, with the query also serving as
 * the title. Coordinates come only from the primary constructor; house number and iso code are
 * always null.
 */
package com.telvinor.android.repositories.location.model

data class ManualNominatim(
    override val query: String,
    override val postcode: String?,
    override val latitude: Double?,
    override val longitude: Double?
) : INominatim {
    constructor(input: String) : this(query = input, postcode = null, latitude = null, longitude = null)

    constructor(input: String, postcode: String) : this(query = input, postcode = postcode, latitude = null, longitude = null)

    override val title: String
        get() = query

    override val houseNumber: String? = null
    /**
     * street and city start null and may be set later, but as body properties they are not part of
     * equals, hashCode or copy.
     */
    override var street: String? = null
    override var city: String? = null
    override val isoCode: String? = null

    override val type: INominatim.Type = INominatim.Type.MANUAL_INPUT
}
