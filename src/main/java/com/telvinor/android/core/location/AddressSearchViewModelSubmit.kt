/*
 * Geocodes a typed address query and publishes the outcome to view-model state, switching to the
 * main dispatcher for every state write. At most ten results are mapped. With none it calls
 * noResult, exactly one becomes the selected location plus a history entry, and more than one is
 * published as a list to choose from. A failed response publishes its request error, if it has
 * one.
 */
package com.telvinor.android.core.location

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.location.model.GeocodeNominatim
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import java.util.Calendar
import kotlinx.coroutines.withContext

internal suspend fun AddressSearchViewModel.submitQuery(key: String, country: Country, query: String) {
    val response = geocodeRepository.get(GeocodeParams(key, query, languageRepository.currentLanguage.iso))
    if (response.isSuccessful()) {
        // A missing body or results list falls back to an empty list, so it is handled the same as
        // zero matches.
        val result = response.successBody?.results
            ?.take(10)
            ?.map { GeocodeNominatim(it) }
            ?: emptyList()
        when (result.size) {
            0 -> withContext(dispatchers.main) { noResult() }
            1 -> {
                val nominatim = result.single()
                // German addresses need a house number before a location can be selected
                if (nominatim.houseNumber.isNullOrEmpty() && country.isoCode == Country.ISOCODE_DE) {
                    withContext(dispatchers.main) { houseNumberRequired() }
                } else {
                    withContext(dispatchers.main) { selectedLocation.value = nominatim }
                    val isoCode = nominatim.isoCode
                    // The location is selected either way; only the history entry is skipped when
                    // the result has no ISO code.
                    if (isoCode != null) {
                        locationHistoryRepository.add(LocationHistoryNominatim(query, isoCode).apply {
                            street = nominatim.street
                            houseNumber = nominatim.houseNumber
                            postcode = nominatim.postcode
                            city = nominatim.city
                            latitude = nominatim.latitude
                            longitude = nominatim.longitude
                            timestamp = Calendar.getInstance().timeInMillis
                        })
                    }
                }
            }
            else -> withContext(dispatchers.main) { mutable(geocodeNominatims).value = result }
        }
    } else {
        // A failure without a request error leaves all state unchanged.
        response.requestError?.let {
            withContext(dispatchers.main) { requestError.value = it }
        }
    }
}
