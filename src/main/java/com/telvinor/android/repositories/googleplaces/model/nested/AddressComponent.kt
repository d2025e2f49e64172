package com.telvinor.android.repositories.googleplaces.model.nested

import com.google.gson.annotations.SerializedName

/**
 * One part of a Google address, e.g. the "postal_code" or the "route".
 */
class AddressComponent {
    @SerializedName("long_name")
    var longName: String? = null

    @SerializedName("short_name")
    var shortName: String? = null

    var types: List<String>? = null
}

/**
 * The short name of the first component of the given type, or null.
 */
fun List<AddressComponent>.getShortName(type: String): String? =
    firstOrNull { it.types?.contains(type) == true }?.shortName
