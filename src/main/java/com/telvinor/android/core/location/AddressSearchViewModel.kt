/*
 * Drives an address search screen: each typed query fans out to Google autocomplete suggestions,
 * the user's saved addresses and the local search history, while the device location and its
 * reverse-geocoded address are fetched once at construction. All these LiveData sources feed
 * autocompleteResult, which updateNominatimResults rebuilds from scratch whenever any one of them
 * changes. Submitting a query either accepts it directly as a postcode or geocodes it. Geocode
 * results, when present, replace every other section of the merged list, and predict clears them
 * before posting a new query, so typing again brings the suggestion sections back.
 */
package com.telvinor.android.core.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.maps.model.LatLng
import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.addresses.UserAddressRepository
import com.telvinor.android.repositories.addresses.datasources.UserAddressParameters
import com.telvinor.android.repositories.addresses.model.UserAddress
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.googleplaces.GeocodeRepository
import com.telvinor.android.repositories.googleplaces.GoogleAutocompleteRepository
import com.telvinor.android.repositories.googleplaces.GoogleDetailsRepository
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository
import com.telvinor.android.repositories.googleplaces.model.AutocompleteParams
import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.language.LanguageRepository
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.location.model.GeocodeNominatim
import com.telvinor.android.repositories.location.model.HeaderListNominatim
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.repositories.location.model.ManualNominatim
import com.telvinor.android.repositories.location.model.UserAddressNominatim
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.userlocation.LocationPermissionRequired
import com.telvinor.android.repositories.userlocation.LocationServicesDisabled
import com.telvinor.android.repositories.userlocation.TimeoutError
import com.telvinor.android.repositories.userlocation.UserLocationProvider
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import com.telvinor.android.util.SingleLiveEvent
import com.telvinor.android.util.debounce
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * googleApiKeyFallback is the Google key used whenever the current country's config has no
 * autocomplete key, for autocomplete, geocode and reverse geocode alike.
 */
class AddressSearchViewModel @Inject constructor(
        configRepository: ConfigRepository,
        internal val locationHistoryRepository: LocationHistoryRepository,
        internal val autocompleteRepository: GoogleAutocompleteRepository,
        private val detailsRepository: GoogleDetailsRepository,
        internal val geocodeRepository: GeocodeRepository,
        private val userAddressRepository: UserAddressRepository,
        internal val locationProvider: UserLocationProvider,
        internal val languageRepository: LanguageRepository,
        internal val reverseGeocodeRepository: ReverseGeocodeRepository,
        internal val googleApiKeyFallback: String,
        internal val dispatchers: CoroutineContextProvider) : RxViewModel(configRepository, dispatchers),
        IAddressSearchViewModel {

    // --- Fields ---

    val query: LiveData<String> = MutableLiveData()
    /**
     * Filled only by submit and emptied by predict; while it is non-empty, the merged list shows
     * nothing else.
     */
    val geocodeNominatims: LiveData<List<GeocodeNominatim>> = MutableLiveData()
    /**
     * Built by switchMap over the debounced query, so each pause in typing gets its own LiveData
     * and results for an earlier query stop being observed once a newer one arrives.
     */
    val predictionNominatims: LiveData<List<AutocompleteNominatim>>
    /**
     * Posted up to twice per updateUserLocation call, first without an address and then with the
     * reverse-geocode body if that request succeeds.
     */
    val userLocationNominatim: LiveData<UserLocationNominatim> = MutableLiveData()
    /**
     * Recomputed on every query change without debounce, since it only filters the in-memory list.
     */
    val userAddressNominatims: LiveData<List<UserAddressNominatim>>
    val searchHistoryNominatims: LiveData<List<LocationHistoryNominatim>>
    @Volatile
    private var _userAddressNominatims: List<UserAddressNominatim> = emptyList()

    // --- Events ---

    override val selectedLocation: MutableLiveData<INominatim> = CommonData.currentNominatimLiveData
    override val houseNumberRequired: SingleLiveEvent<Unit> = SingleLiveEvent()
    /**
     * Posted when geocoding fails or returns an empty result list.
     */
    override val noResult: SingleLiveEvent<Unit> = SingleLiveEvent()
    override val autocompleteResult: MediatorLiveData<List<INominatim>> = MediatorLiveData()
    override val requestError: SingleLiveEvent<RequestError> = SingleLiveEvent()

    /**
     * The derived LiveData vals must be assigned before the addSource calls below read them.
     */
    init {
        // Wait for typing to pause before requesting suggestions
        predictionNominatims = Transformations.switchMap(query.debounce(500), ::getAutocompleteSuggestions)

        userAddressNominatims = Transformations.map(query) { filterUserAddresses(it) }

        // With no current country, the fallback MutableLiveData never emits, so the history
        // section stays absent.
        searchHistoryNominatims = Transformations.switchMap(query) {
            configRepository.currentCountry.value?.isoCode?.let { countryIso ->
                locationHistoryRepository.search(countryIso, it)
            } ?: MutableLiveData()
        }

        // Each source triggers a full rebuild; MediatorLiveData forwards source changes only while
        // autocompleteResult has an active observer.
        autocompleteResult.addSource(geocodeNominatims) { updateNominatimResults() }
        autocompleteResult.addSource(userLocationNominatim) { updateNominatimResults() }
        autocompleteResult.addSource(userAddressNominatims) { updateNominatimResults() }
        autocompleteResult.addSource(predictionNominatims) { updateNominatimResults() }
        autocompleteResult.addSource(searchHistoryNominatims) { updateNominatimResults() }

        // Saved addresses are loaded only if a country is already known at construction, and a
        // missing user sends empty email and credentials.
        updateUserLocation()
        configRepository.currentCountry.value?.let { country ->
            launch() {
                getUserAddresses(
                        CommonData.currentUser?.email.orEmpty(),
                        CommonData.currentUser?.credentials.orEmpty(),
                        country)
            }
        }
    }

    // --- Internal functions ---

    internal fun updateNominatimResults() {
        // Section order is user location, Google places, saved addresses, then history, each
        // non-empty section led by a header.
        val nominatimList = ArrayList<INominatim>()
        when {
            // The geocode branch is exclusive: no user location, predictions, addresses or history
            // are added.
            geocodeNominatims.value?.isNotEmpty() == true -> {
                nominatimList.add(HeaderListNominatim(INominatim.Type.GOOGLE_GEOCODE))
                nominatimList.addAll(geocodeNominatims.value.orEmpty())
                autocompleteResult.postValue(nominatimList)
            }
            else -> {
                userLocationNominatim.value?.let {
                    var addUserLocation = false
                    val query = query.value

                    when (val result = it.locationResult) {
                        is UserLocationSuccess -> {
                            // If user enters search, only show user location if it matches query
                            val matchQuery = (query == null || query.length < 3) ||
                                    (it.address?.street?.contains(query, true) == true) ||
                                    (it.address?.city?.contains(query, true) == true) ||
                                    (it.address?.postcode?.contains(query, true) == true)
                            if (matchQuery) {
                                addUserLocation = true
                            }
                        }
                        else -> {
                            // For permission, disabled-services or timeout results, or no result
                            // yet, the entry appears only while the query is blank; any other
                            // result type is never shown.
                            when (result) {
                                is LocationPermissionRequired,
                                is LocationServicesDisabled,
                                is TimeoutError,
                                null -> {
                                    if (query.isNullOrBlank()) {
                                        addUserLocation = true
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    if (addUserLocation) {
                        nominatimList.add(it)
                    }
                }

                // Each section is capped at 5 entries; with 8 predictions the list gets the header
                // plus the first 5.
                if (predictionNominatims.value?.isNotEmpty() == true) {
                    nominatimList.add(HeaderListNominatim(INominatim.Type.GOOGLE_PLACES))
                    predictionNominatims.value?.take(5)?.let { nominatimList.addAll(it) }
                }
                if (userAddressNominatims.value?.isNotEmpty() == true) {
                    nominatimList.add(HeaderListNominatim(INominatim.Type.USER_ADDRESS))
                    userAddressNominatims.value?.take(5)?.let { nominatimList.addAll(it) }
                }
                if (searchHistoryNominatims.value?.isNotEmpty() == true) {
                    nominatimList.add(HeaderListNominatim(INominatim.Type.LOCATION_HISTORY))
                    searchHistoryNominatims.value?.take(5)?.let { nominatimList.addAll(it) }
                }

                autocompleteResult.postValue(nominatimList)
            }
        }
    }

    /**
     * Returns a new LiveData at once and fills it later. With no current country it never emits,
     * and under 3 characters or on a postcode match it posts an empty list without a network call,
     * e.g. a query matching the country's postcode regex.
     */
    internal fun getAutocompleteSuggestions(query: String): LiveData<List<AutocompleteNominatim>> {
        val suggestionLiveData = MutableLiveData<List<AutocompleteNominatim>>()
        configRepository.currentCountry.value?.let { country ->
            if (query.length >= 3) {
                if (validatePostcode(query, country)) {
                    suggestionLiveData.postValue(listOf())
                } else {
                    val autocompleteParams = AutocompleteParams(
                            country.autocompleteInfo?.googleAutocomplete?.key ?: googleApiKeyFallback,
                            query,
                            lat = locationProvider.lastSuccessfulLocation?.latitude,
                            lon = locationProvider.lastSuccessfulLocation?.longitude,
                            countryIso = country.isoCode,
                            languageCode = languageRepository.currentLanguage.iso)
                    // A failed request empties the suggestions and also raises requestError; a
                    // success body without predictions posts null, which updateNominatimResults
                    // treats as empty.
                    launch {
                        val result = autocompleteRepository.autocomplete(autocompleteParams)
                        when {
                            result.successBody != null -> {
                                suggestionLiveData.postValue(result.successBody?.predictions?.map
                                { AutocompleteNominatim(it) })
                            }
                            else -> {
                                suggestionLiveData.postValue(listOf())
                                requestError.postValue(result.requestError)
                            }
                        }
                    }
                }
            } else {
                suggestionLiveData.postValue(listOf())
            }
        }
        return suggestionLiveData
    }

    /**
     * Trims and uppercases with Locale.ENGLISH, so casing does not depend on the device locale,
     * then requires the whole string to match, not just a prefix.
     */
    internal fun validatePostcode(query: String, country: Country): Boolean {
        val regex = Pattern.compile(country.lenientPostcodeRegex.orEmpty())
        val trim = query.trim()
        val validatedPostcode = trim.toUpperCase(Locale.ENGLISH)
        return regex.matcher(validatedPostcode).matches()
    }

    /**
     * Runs once from init when a country is known at construction.
     */
    internal suspend fun getUserAddresses(emailAddress: String, password: String, country: Country) {
        val userParameters = UserAddressParameters(
                emailAddress,
                password,
                country.countryInternalCode,
                country.sitecode)
        val response = userAddressRepository.get(userParameters)
        // A failed response has no success body, so the cached list becomes empty.
        _userAddressNominatims = (response.successBody as List<UserAddress>?)?.map { UserAddressNominatim(it) }.orEmpty()
        // The map transformation fires only on query changes, so the freshly loaded list is pushed
        // here; otherwise it would not appear until the next keystroke. If no query has been
        // posted yet, the next one picks it up.
        query.value?.let { userAddressNominatims.mutable().postValue(filterUserAddresses(it)) }
    }

    /**
     * Queries under 3 characters keep every address; longer ones keep those whose query contains
     * it case-insensitively, and an address with a null query is dropped.
     */
    private fun filterUserAddresses(currentQuery: String): List<UserAddressNominatim> =
            _userAddressNominatims.filter {
                if (currentQuery.length >= 3) {
                    it.query?.contains(currentQuery, true) ?: false
                } else {
                    true
                }
            }

    // --- Public functions ---

    override fun predict(query: String) {
        // Clearing geocode results first lets the merged list return to its suggestion sections
        // for the new query.
        geocodeNominatims.mutable().postValue(emptyList())
        this.query.mutable().postValue(query)
    }

    /**
     * Only acts when a current country is set.
     */
    override fun submit(query: String) {
        configRepository.currentCountry.value?.let { country ->
            val regex = Pattern.compile(country.lenientPostcodeRegex.orEmpty())
            val trim = query.trim()
            val validatedPostcode = trim.toUpperCase(Locale.ENGLISH)

            if (regex.matcher(validatedPostcode).matches()) {
                // A postcode match is selected directly without geocoding, using the normalized
                // text for both fields; for example " ab1 2cd " becomes "AB1 2CD" if the regex
                // accepts it.
                selectedLocation.postValue(ManualNominatim(validatedPostcode, validatedPostcode))
            } else {
                // Geocoding sends the query as typed, not the trimmed and uppercased form.
                val geocodeParams = GeocodeParams(
                        country.autocompleteInfo?.googleAutocomplete?.key ?: googleApiKeyFallback,
                        query,
                        isoCode = country.isoCode)
                launch {
                    val result = geocodeRepository.geocode(geocodeParams)
                    when {
                        result.successBody != null -> {
                            result.successBody?.results?.let {
                                if (it.isNotEmpty()) {
                                    // Results are converted with the country ISO code and sorted
                                    // by displayPlace before being shown.
                                    geocodeNominatims.mutable().postValue(it.map { it.toNominatim(country.isoCode) }
                                            .sortedBy { it.displayPlace })
                                } else {
                                    noResult.postValue(Unit)
                                }
                            }
                        }
                        else -> {
                            noResult.postValue(Unit)
                            requestError.postValue(result.requestError)
                        }
                    }
                }
            }

        }
    }

    /**
     * Public so the location can be refreshed later; each call repeats the two-step posting.
     */
    fun updateUserLocation() {
        // The coroutine runs on the IO dispatcher, so the values are posted to the main thread.
        launch {
            val result = locationProvider.getCurrentLocation()
            userLocationNominatim.mutable().postValue(UserLocationNominatim(result, null))

            if (result is UserLocationSuccess) {
                // Also stored in CommonData so other code can read the last fix.
                CommonData.lastKnownLocation = LatLng(result.location.latitude, result.location.longitude)

                // Uses the country's key or the fallback, the current language and the country's
                // internal code, which becomes empty when no country is set.
                val reverseGeocodeResult = reverseGeocodeRepository.get(config, ReverseGeocodeParams(
                        configRepository.currentCountry.value
                                ?.autocompleteInfo
                                ?.googleAutocomplete
                                ?.key
                                ?: googleApiKeyFallback, result.location.latitude, result.location.longitude,
                        languageRepository.currentLanguage.iso, configRepository.currentCountry.value?.countryInternalCode.orEmpty()))

                // If reverse geocoding fails, the earlier entry without an address remains, so it
                // then matches a query of 3 or more characters only if the address fields match,
                // which they cannot while null.
                if (reverseGeocodeResult.successBody != null) {
                    userLocationNominatim.mutable().postValue(UserLocationNominatim(result, reverseGeocodeResult.successBody))
                }
            }
        }
    }

}
