/*
 * Loads restaurants for the current location and builds a filtered, sorted list for display. A new
 * value in currentNominatim drives restaurants through switchMap, which starts a repository
 * request and posts loading, error and emergency-message state. filteredRestaurants follows
 * restaurants through a mediator and is rebuilt by applyFilters. The filter setters write their
 * LiveData synchronously and then rerun applyFilters, so they must run on the main thread.
 */
package com.telvinor.android.core.restaurants

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.core.restaurants.IRestaurantsViewModel.EmptyState
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.location.model.ManualNominatim
import com.telvinor.android.repositories.restaurant.RestaurantListRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.restaurant.model.RestaurantsList
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestaurantsViewModel @Inject constructor(
        configRepository: ConfigRepository,
        private val restaurantListRepository: RestaurantListRepository,
        private val dispatchers: CoroutineContextProvider)
    : RxViewModel(configRepository, dispatchers), IRestaurantsViewModel {

    override val isLoading: LiveData<Boolean> = MutableLiveData<Boolean>().also { it.postValue(false) }

    override val emptyState: LiveData<EmptyState> = MutableLiveData<EmptyState>()

    /**
     * This is the same LiveData object as CommonData.currentNominatimLiveData, so a location
     * written through it here reaches every observer of that shared object.
     */
    override var currentNominatim: LiveData<INominatim?> = CommonData.currentNominatimLiveData

    override var currentCountry: LiveData<Country?> = configRepository.currentCountry as LiveData<Country?>

    // Reloads the restaurant list every time a new location is emitted
    override val restaurants: LiveData<RestaurantsList> = Transformations.switchMap(currentNominatim) { nominatim ->
        val liveData = MutableLiveData<RestaurantsList>()
        // Loading turns on only for a real location. A null location leaves the returned LiveData
        // without a value, so restaurants emits nothing for it.
        if (nominatim != null) mutable(isLoading).postValue(true)
        launch {
            nominatim ?: return@launch
            // A missing postcode becomes an empty string and missing coordinates become 0.0. The
            // country is read once, when the request starts.
            val loadingResult = restaurantListRepository.get(
                    RestaurantListParameters(
                            nominatim.postcode.orEmpty(),
                            nominatim.latitude ?: 0.0,
                            nominatim.longitude ?: 0.0,
                            currentCountry.value,
                            null
                    )
            )
            loadingResult.emergencyMessage?.let { mutable(emergencyMessage).postValue(it) }
            // An emergency message is posted on success or failure. On success, the early return
            // stops requestError from being posted.
            loadingResult.successBody?.let {
                liveData.postValue(it.restaurantsList)
                mutable(isLoading).postValue(false)
                return@launch
            }
            withContext(context = dispatchers.main) {
                mutable(requestError).postValue(loadingResult.requestError)
                mutable(isLoading).postValue(false)
            }
        }
        // switchMap stops observing the LiveData of the previous location, so a slower earlier
        // request cannot replace the list of the latest one.
        return@switchMap liveData
    }

    override val filteredRestaurants: LiveData<RestaurantsList> = MediatorLiveData<RestaurantsList>()

    override val requestError: LiveData<RequestError?> = SingleLiveEvent()

    override val emergencyMessage: LiveData<EmergencyMessage?> = SingleLiveEvent()

    override val deliveryType: LiveData<DeliveryType> =
            MutableLiveData<DeliveryType>().apply { postValue(DeliveryType.DELIVERY) }

    override val cuisineFilter: LiveData<Cuisine?> = MutableLiveData()

    override val sortingValue: LiveData<SortingValue> = MutableLiveData()

    override val searchFilter: LiveData<String?> = MutableLiveData()

    init {
        // A MediatorLiveData observes its sources only while it is active. Unless
        // filteredRestaurants or restaurants has an observer, no request is made.
        mediator(filteredRestaurants).addSource(restaurants, Observer { applyFilters() })
    }

    /**
     * Posts nothing until a list has loaded. The list is filtered by delivery type, search text
     * and cuisine, then sorted by the chosen value, and the open or closed sort is applied last.
     */
    private fun applyFilters() {
        val newRestaurants = RestaurantsList(restaurants.value ?: return)
        newRestaurants.filter(deliveryType.value, -1)
        newRestaurants.filter(searchFilter.value)
        newRestaurants.filter(cuisineFilter.value)
        newRestaurants.sort(sortingValue.value)
        newRestaurants.sortByOpenClosedStatus(deliveryType.value)
        newRestaurants.addCuisines(config?.categories)
        // An empty server list gives NO_REQUEST_RESULTS, even though the filtered list is empty
        // too. For example, 12 loaded and 0 left after a search gives NO_SEARCH_RESULTS.
        // NO_LOCATION is never chosen here.
        mutable(emptyState).postValue(
                when {
                    restaurants.value?.isEmpty() == true -> EmptyState.NO_REQUEST_RESULTS
                    newRestaurants.isEmpty() -> EmptyState.NO_SEARCH_RESULTS
                    else -> EmptyState.NONE
                })
        newRestaurants.let { mutable(filteredRestaurants).postValue(it) }
    }

    @MainThread
    override fun resetFilters() {
        // Only the search text is cleared; cuisine, sorting and delivery type keep their values.
        mutable(searchFilter).value = null
        applyFilters()
    }

    @MainThread
    override fun updateSortingValue(sortingValue: SortingValue) {
        // Setting value, not postValue, makes the new value readable at once, which applyFilters
        // depends on.
        mutable(this.sortingValue).value = sortingValue
        applyFilters()
    }

    @MainThread
    override fun updateDeliveryType(deliveryType: DeliveryType) {
        mutable(this.deliveryType).value = deliveryType
        applyFilters()
    }

    @MainThread
    override fun updateSearchQuery(query: String) {
        mutable(this.searchFilter).value = query
        applyFilters()
    }

    @MainThread
    override fun updateCuisineFilter(cuisine: Cuisine?) {
        mutable(this.cuisineFilter).value = cuisine
        applyFilters()
    }

    @MainThread
    fun loadRestaurants(location: RestaurantListLocation) {
        // Writing a new location triggers the switchMap above and so starts a new request. The
        // first argument is an empty string.
        mutable(currentNominatim).value = ManualNominatim(
                "",
                location.postcode,
                location.latitude,
                location.longitude
        )
    }

    @MainThread
    override fun loadRestaurants() {
        // Writing the current value again makes LiveData deliver it again, which reruns the
        // switchMap and repeats the request. If no location is set, null is delivered and nothing
        // loads.
        mutable(currentNominatim).value = currentNominatim.value
    }

    @Deprecated("temporary for bridge")
    fun getCurrentConfig(): Config? = config

    @Deprecated("temporary for bridge")
    fun getCurrentCountry(): Country? = configRepository.currentCountry.value
}
