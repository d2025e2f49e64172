/*
 * Declares what a restaurant list screen can read and do. It reads LiveData streams for loading,
 * errors, the full and filtered lists, the active filters, the location and the country. It can
 * call methods that change one filter each or ask for a reload. EmptyState tells a view why the
 * list is blank, if it is.
 */
package com.telvinor.android.core.restaurants

import androidx.lifecycle.LiveData

import com.telvinor.android.core.IRxViewModel
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.restaurant.model.RestaurantsList
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError

interface IRestaurantsViewModel : IRxViewModel {

    val isLoading: LiveData<Boolean>

    val emptyState: LiveData<EmptyState>

    val restaurants: LiveData<RestaurantsList>

    val filteredRestaurants: LiveData<RestaurantsList>

    val requestError: LiveData<RequestError?>

    val emergencyMessage: LiveData<EmergencyMessage?>

    val deliveryType: LiveData<DeliveryType>

    val cuisineFilter: LiveData<Cuisine?>

    val sortingValue: LiveData<SortingValue>

    val searchFilter: LiveData<String?>

    val currentNominatim: LiveData<INominatim?>

    val currentCountry: LiveData<Country?>

    fun resetFilters()

    fun updateSortingValue(sortingValue: SortingValue)

    fun updateDeliveryType(deliveryType: DeliveryType)

    fun updateSearchQuery(query: String)

    fun updateCuisineFilter(cuisine: Cuisine?)

    fun loadRestaurants()

    /**
     * These are the kinds of blank list, so a view can pick which message to show.
     */
    enum class EmptyState {
        NONE,
        NO_LOCATION,
        NO_REQUEST_RESULTS,
        NO_SEARCH_RESULTS
    }
}
