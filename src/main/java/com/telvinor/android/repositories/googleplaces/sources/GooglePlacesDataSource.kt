/*
 * Wraps the Google Places and geocoding endpoints as suspend calls that each return a
 * RequestResponse instead of throwing. Each public method turns its params object into the request
 * arguments and calls the shared Retrofit service, which returns a Deferred. It then hands that
 * Deferred to processResponse, which awaits it and maps the HTTP code, body and error body. Any
 * failure other than cancellation becomes a response with code -1 and a parsed error.
 */
package com.telvinor.android.repositories.googleplaces.sources

import com.telvinor.android.repositories.googleplaces.model.AutocompleteParams
import com.telvinor.android.repositories.googleplaces.model.AutocompleteResult
import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.googleplaces.model.GoogleGeocodeResult
import com.telvinor.android.repositories.googleplaces.model.PlaceDetailsParams
import com.telvinor.android.repositories.googleplaces.model.PlaceDetailsResult
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.google.GoogleRequestHelper
import com.telvinor.android.repositories.service.google.GoogleRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import kotlinx.coroutines.Deferred
import retrofit2.Response
import java.util.concurrent.CancellationException

internal class GooglePlacesDataSource(googleRequestHelper: GoogleRequestHelper) : DataSourceAbstract() {
    /**
     * The Retrofit service is created once, from the Places Retrofit instance, when the data
     * source is constructed, and all four methods share it.
     */
    private val googleRequestMgr = googleRequestHelper.retrofitGooglePlacesInstance.create(GoogleRequestManager::class.java)

    suspend fun getAutocompleteResults(autocompleteParams: AutocompleteParams): RequestResponse<AutocompleteResult?> =
            try {
                // The country filter gets the prefix "country:", so ES is sent as country:ES. The
                // location argument is built only when lat is non-null, for example 41.3 and 2.1
                // give "41.3,2.1", and it stays null otherwise. The last argument is always the
                // fixed value "geocode".
                processResponse(googleRequestMgr.getAutocompleteResults(
                        autocompleteParams.key,
                        "country:${autocompleteParams.countryIso}",
                        autocompleteParams.query,
                        autocompleteParams.lat?.let { "$it,${autocompleteParams.lon}" },
                        autocompleteParams.radius,
                        autocompleteParams.languageCode,
                        "geocode"
                ))
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so that cancelling the calling coroutine still stops
                // it, instead of the cancellation being turned into a -1 error response.
                throw cancellation
            } catch (throwable: Throwable) {
                // -1 marks that no HTTP response was received. Any throwable but a cancellation ends
                // here and is converted by RequestErrorParser, including one thrown by the await
                // inside processResponse.
                RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
            }

    suspend fun getPlaceDetails(placeDetailsParams: PlaceDetailsParams): RequestResponse<PlaceDetailsResult?> =
            try {
                // The place is looked up by its reference value. Failures follow the same -1 path
                // as autocomplete.
                processResponse(googleRequestMgr.getGooglePlaceDetails(
                        placeDetailsParams.key,
                        placeDetailsParams.reference,
                        placeDetailsParams.languageCode
                ))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
            }

    suspend fun getGeocode(geocodeParams: GeocodeParams): RequestResponse<GoogleGeocodeResult?> =
            try {
                processResponse(googleRequestMgr.getGoogleGeocode(
                        geocodeParams.key,
                        geocodeParams.address,
                        geocodeParams.languageCode
                ))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
            }

    suspend fun getReverseGeocode(reverseGeocodeParams: ReverseGeocodeParams): RequestResponse<GoogleGeocodeResult?> =
            try {
                // The coordinates are joined into a single "lat,lng" argument, so 40.4 and -3.7
                // are sent as "40.4,-3.7".
                processResponse(googleRequestMgr.getGoogleReverseGeocode(
                        reverseGeocodeParams.key,
                        "${reverseGeocodeParams.latitude},${reverseGeocodeParams.longitude}",
                        reverseGeocodeParams.languageCode
                ))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                RequestResponse(-1, null, null, RequestErrorParser.parse(throwable))
            }

    /**
     * The Deferred is awaited here, inside each caller's try block, so network or parsing
     * exceptions reach that caller's catch. On success the body and error body are both kept. On
     * failure only the body is dropped, so a 403 becomes RequestResponse(403, null, errorBody).
     */
    private suspend fun <T> processResponse(deferred: Deferred<Response<T>>): RequestResponse<T?> {
        val response = deferred.await()
        val respCode = response.code()
        return if (response.isSuccessful) {
            RequestResponse(respCode, response.body(), response.errorBody())
        } else {
            RequestResponse(respCode, null, response.errorBody())
        }
    }
}
