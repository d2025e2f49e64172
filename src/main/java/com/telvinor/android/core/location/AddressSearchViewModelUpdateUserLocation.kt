/*
 * Refreshes the user's location in up to three steps on userLocationNominatim: cleared, then the
 * raw location result, then that result with reverse-geocoded address data. State writes run on
 * the main dispatcher, while the location and network calls run in the caller's context. Any early
 * return leaves the last published step in place.
 */
package com.telvinor.android.core.location

import android.util.Log
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.userlocation.UserLocationResult
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import kotlinx.coroutines.withContext

internal fun AddressSearchViewModel.resetUserLocation() {
    mutable(userLocationNominatim).value = UserLocationNominatim(null, null)
}

private suspend fun AddressSearchViewModel.updateUserLocation() {
    withContext(dispatchers.main) {
        resetUserLocation()
    }
    val update: UserLocationResult = locationProvider.getCurrentLocation()
    withContext(dispatchers.main) {
        mutable(userLocationNominatim).value = UserLocationNominatim(update, null)
    }
    Log.d("ASVM", "update: ${update.javaClass.name}")
    if (update !is UserLocationSuccess) return
    val country = configRepository.currentCountry.value ?: return
    // Uses the country's autocomplete key when one is configured, otherwise the fallback key.
    val apiKey = country.autocompleteInfo?.googleAutocomplete?.key ?: googleApiKeyFallback
    val result = reverseGeocodeRepository.get(
        config = config,
        args = ReverseGeocodeParams(
            key = apiKey,
            latitude = update.location.latitude,
            longitude = update.location.longitude,
            languageCode = languageRepository.currentLanguage.iso,
            countryInternalCode = country.countryInternalCode,
        )
    )
    // A failed reverse geocode keeps the earlier location-only value.
    val reverseGeocodeData = result.successBody ?: return
    withContext(dispatchers.main) {
        mutable(userLocationNominatim).value = UserLocationNominatim(update, reverseGeocodeData)
    }
}
