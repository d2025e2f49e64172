/*
 * Runs the splash start-up sequence and reports how it ended through one-shot events.
 * `initializeApp` fetches config and the current location together, then reverse-geocodes the
 * location to find a country and postcode. If a postcode is found, it loads the restaurant list
 * for it. Any failure ends early with one event: `configError`, `locationPermissionRequired`, or
 * `loadingFinished` with no location. `googleApiKey` must be assigned before the reverse-geocode
 * step runs.
 */
package com.telvinor.android.core.splash

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.repositories.config.ConfigParameters
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.restaurant.RestaurantListRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.userlocation.LocationPermissionRequired
import com.telvinor.android.repositories.userlocation.UserLocationProvider
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import com.telvinor.android.util.SingleLiveEvent

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val locationProvider: UserLocationProvider,
    private val reverseGeocodeRepository: ReverseGeocodeRepository,
    private val restaurantListRepository: RestaurantListRepository,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {
    /**
     * Must be set before `initializeApp` reaches reverse geocoding, or reading it throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var googleApiKey: String
    val loadingFinished = SingleLiveEvent<RestaurantListLocation>()
    val configError = SingleLiveEvent<RequestError>()
    val locationPermissionRequired = SingleLiveEvent<Unit>()
    val emergencyMessage = SingleLiveEvent<EmergencyMessage>()

    /**
     * Both `retryTasks` and the view call this; each call starts a new run of the whole sequence.
     */
    fun startTasks() {
        launch { initializeApp() }
    }

    internal suspend fun initializeApp() {
        // Config and location requests run at the same time, and both are awaited before any
        // branch, so a location failure is only acted on once config has succeeded.
        val configDeferred = async { configRepository.get(ConfigParameters()) }
        val locationDeferred = async { locationProvider.getCurrentLocation() }

        val configResult = configDeferred.await()
        val locationResult = locationDeferred.await()

        // The emergency message is posted whether or not the config request succeeded.
        configResult.emergencyMessage?.let { emergencyMessage.mutable().postValue(it) }

        val configBody = configResult.successBody
        // A config failure takes precedence over any location outcome, because `configBody` is
        // needed by the reverse geocode and country lookup.
        if (configBody == null) {
            withContext(dispatchers.main) {
                configError.postValue(configResult.requestError)
            }
            return
        }

        // Permission-required routes the user to a prompt. Any other non-success outcome finishes
        // loading without a location.
        if (locationResult !is UserLocationSuccess) {
            // Early exit if there is no user location available
            if (locationResult is LocationPermissionRequired) {
                withContext(dispatchers.main) {
                    locationPermissionRequired()
                }
                return
            }
            withContext(dispatchers.main) {
                loadingFinished()
            }
            return
        }
        val userLocation = locationResult.location
        val reverseGeocodeParams = ReverseGeocodeParams(
            googleApiKey,
            userLocation.latitude,
            userLocation.longitude,
            "en",
            "1"
        )
        val reverseGeocodeResult = reverseGeocodeRepository.get(configBody, reverseGeocodeParams)
        val reverseGeocodeBody = reverseGeocodeResult.successBody

        // Early exit if reverse geocode result was not successful
        if (reverseGeocodeBody == null) {
            withContext(dispatchers.main) {
                loadingFinished()
            }
            return
        }

        // The result is null when `countries` is null or no ISO code matches the geocoded country.
        // That null is still posted, leaving `setDefaultCountry` free to fill it in later.
        val currentCountry =
            configBody.countries?.find { it.isoCode == reverseGeocodeBody.country }
        configRepository.currentCountry.mutable().postValue(currentCountry)

        val postcode = reverseGeocodeBody.postcode

        if (postcode == null) {
            // Early exit if postcode not retrieved from reverse geocode
            withContext(dispatchers.main) {
                loadingFinished()
            }
            return
        }

        val restaurantListParams = RestaurantListParameters(
            postcode, userLocation.latitude, userLocation.longitude, currentCountry
        )
        // The restaurant list is requested before completion is announced, so the next screen is
        // reached only after this call returns.
        restaurantListRepository.getBlocking(restaurantListParams)
        withContext(dispatchers.main) {
            loadingFinished.postValue(
                RestaurantListLocation(
                    postcode = postcode,
                    latitude = userLocation.latitude,
                    longitude = userLocation.longitude
                )
            )
        }
    }

    fun setDefaultCountry(countryCode: String) {
        // Only fills the country when start-up did not set one, so a geocoded country is never
        // overridden.
        if (configRepository.currentCountry.value == null) {
            configRepository.setCurrentCountryByIsoCode(countryCode)
        }
    }

    /**
     * Retrying repeats the config request as well as the location steps.
     */
    fun retryTasks() {
        startTasks()
    }

    /**
     * Treats denial like an unavailable location: loading finishes without a postcode.
     */
    fun userDeniedLocationPermission() {
        loadingFinished()
    }
}
