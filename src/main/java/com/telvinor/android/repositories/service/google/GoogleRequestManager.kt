/*
 * Declares Retrofit endpoints for the Google Places and Geocoding JSON APIs. The relative paths
 * resolve against the base URL of the Retrofit instance that creates this interface, and each call
 * returns a Deferred holding the raw Response with its parsed body.
 */
package com.telvinor.android.repositories.service.google

import com.telvinor.android.repositories.googleplaces.model.AutocompleteResult
import com.telvinor.android.repositories.googleplaces.model.GoogleGeocodeResult
import com.telvinor.android.repositories.googleplaces.model.PlaceDetailsResult
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleRequestManager {
    /**
     * Retrofit leaves out the location parameter when it is null; components takes the
     * countryLocal argument.
     */
    @GET("place/autocomplete/json")
    fun getAutocompleteResults(
        @Query("key") key: String,
        @Query("components") countryLocal: String,
        @Query("input") input: String,
        @Query("location") location: String?,
        @Query("radius") radius: Int,
        @Query("language") language: String,
        @Query("types") type: String
    ): Deferred<Response<AutocompleteResult>>

    /**
     * Uses the same geocode/json path as getGoogleGeocode, but sends latlng instead of address.
     */
    @GET("geocode/json")
    fun getGoogleReverseGeocode(
        @Query("key") key: String,
        @Query("latlng") latlng: String,
        @Query("language") language: String
    ): Deferred<Response<GoogleGeocodeResult>>

    @GET("geocode/json")
    fun getGoogleGeocode(
        @Query("key") key: String,
        @Query("address") address: String,
        @Query("language") language: String
    ): Deferred<Response<GoogleGeocodeResult>>

    /**
     * The place is looked up by its reference query parameter.
     */
    @GET("place/details/json")
    fun getGooglePlaceDetails(
        @Query("key") key: String,
        @Query("reference") reference: String,
        @Query("language") language: String
    ): Deferred<Response<PlaceDetailsResult>>
}
