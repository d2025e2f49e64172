/*
 * Immutable postcode and coordinate triple used to locate restaurant lists.
 */
package com.telvinor.android.location

data class RestaurantListLocation(val postcode: String, val latitude: Double, val longitude: Double)
