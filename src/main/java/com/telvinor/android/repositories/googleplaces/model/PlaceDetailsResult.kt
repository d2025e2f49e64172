/*
 * Model of a place details reply; result is null when absent.
 */
package com.telvinor.android.repositories.googleplaces.model

class PlaceDetailsResult {
    var result: PlaceDetails? = null
}
