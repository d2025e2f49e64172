/*
 * Holds a place's coordinates and address parts, joined as street, house number, then city;
 * reading name before it is set throws.
 */
package com.telvinor.android.repositories.deliveryarea

open class Area {
    lateinit var name: String
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var id: String = ""
    var city: String = ""
    var street: String = ""
    var houseNumber: String = ""

    val formattedAddress: String
        get() = "$street $houseNumber, $city"
}
