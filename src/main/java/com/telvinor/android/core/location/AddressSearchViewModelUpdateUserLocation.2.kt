package com.telvinor.android.core.location

import android.util.Log
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.userlocation.UserLocationResult
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import kotlinx.coroutines.withContext

private suspend fun AddressSearchViewModel.updateUserLocation() {
    withContext(dispatchers.main) {
        updateUserLocationStep()
    }
    val update: UserLocationResult = locationProvider.getCurrentLocation()
    withContext(dispatchers.main) {
        // Published before geocoding with a null address, so observers get the position even if
        // the lookup below fails.
        mutable(userLocationNominatim).value = UserLocationNominatim(update, null)
    }
    Log.d("ASVM", "update: ${update.javaClass.name}")
    if (update !is UserLocationSuccess) return
    val country = configRepository.getCurrentCountry().value ?: return
    // Countries without their own Google autocomplete key use the shared fallback key.
    val apiKey = country.autocompleteInfo?.googleAutocomplete?.key ?: googleApiKeyFallback
    val result = reverseGeocodeRepository.get(
        config = config,
        params = ReverseGeocodeParams(
            apiKey = apiKey,
            lat = update.location.latitude,
            lng = update.location.longitude,
            lang = languageRepository.getCurrentLanguage().iso,
            countryCode = country.countryInternalCode,
        )
    )
    // On a failed lookup, the location-only value set above stays.
    val reverseGeocodeData = result.successBody ?: return
    withContext(dispatchers.main) {
        mutable(userLocationNominatim).value = UserLocationNominatim(update, reverseGeocodeData)
    }
}
