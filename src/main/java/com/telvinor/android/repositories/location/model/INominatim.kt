package com.telvinor.android.repositories.location.model

import java.io.Serializable

/**
 * Every implementation is Serializable, so it may hold only serializable state. Title and type are
 * the only values that can never be null, so callers can show a title without a null check. The
 * other fields may be null, depending on which source built the entry.
 */
interface INominatim : Serializable {

    /**
     * Data indicator. Tells the calling component what data type is available.
     */
    enum class Type {
        /**
         * Represents an item returned by Google's Places API's autocomplete service.
         */
        GOOGLE_PLACES,

        /**
         * Represents an item returned by Google's place details service.
         */
        GOOGLE_PLACE_DETAILS,

        /**
         * Represents an item returned by Google's geocode service.
         */
        GOOGLE_GEOCODE,

        /**
         * Represents a user saved address object.
         */
        USER_GEO,

        /**
         * Represents a user or system saved address object.
         */
        USER_ADDRESS,

        /**
         * Represents a previous query object of type [INominatim]
         */
        LOCATION_HISTORY,

        /**
         * Represents a query object that was manually entered by the user.
         */
        MANUAL_INPUT;
    }

    /**
     * The nominatim search query
     */
    val query: String?

    /**
     * A UI representation of the visible title.
     */
    val title: String

    /**
     * Longitude
     */
    val longitude: Double?

    /**
     * Latitude
     */
    val latitude: Double?

    /**
     * Postcode
     */
    val postcode: String?

    /**
     * City
     */
    val city: String?

    /**
     * Street
     */
    val street: String?

    /**
     * House number
     */
    val houseNumber: String?

    /**
     * The ISO code
     */
    val isoCode: String?

    /**
     * Data indicator
     */
    val type: Type
}
