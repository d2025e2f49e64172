package com.telvinor.android.repositories.googleplaces.model

/**
 * An address found for a position, by Google or by the webservice.
 */
interface ReverseGeocodeResult {
    val street: String?
    val postcode: String?
    val city: String?

    /**
     * The ISO code of the country, e.g. "NL".
     */
    val country: String?
}
