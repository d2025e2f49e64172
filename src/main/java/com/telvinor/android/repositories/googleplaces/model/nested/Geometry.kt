/*
 * Holds a place's location as an optional pair of latitude and longitude.
 */
package com.telvinor.android.repositories.googleplaces.model.nested

class Geometry {
    var location: Location? = null

    class Location {
        var lat: Double? = null
        var lng: Double? = null
    }
}
