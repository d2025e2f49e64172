/*
 * Loads a restaurant's menu and then its details through repositories inside a coroutine, and
 * publishes the results as LiveData for a screen to observe. init stores the restaurant id and
 * location and starts the loads, and retryLoadRestaurant reruns the same sequence. A RequestError
 * from the menu load is posted to requestError and stops the restaurant load. Any emergency
 * message in either response is posted whether or not the request succeeded.
 */
package com.telvinor.android.core.restaurant

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.deliveryarea.Area
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.time.TimeUtils
import com.telvinor.android.util.SingleLiveEvent

import java.util.ArrayList
import java.util.Calendar

import javax.inject.Inject

import kotlinx.coroutines.launch

class RestaurantViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val restaurantRepository: RestaurantRepository,
    private val menuRepository: MenuRepository,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /**
     * Set to true by init and never reset, so callers can tell whether the id and location have
     * been provided.
     */
    var initialized = false
        private set

    /**
     * Both lateinit fields are read by the loaders, so init must run before startTasks or
     * retryLoadRestaurant.
     */
    lateinit var location: RestaurantListLocation
    lateinit var restaurantId: String

    val restaurant = MutableLiveData<Restaurant>()
    val restaurantName = MutableLiveData<String>()
    val restaurantAddress = MutableLiveData<Area?>()
    val restaurantMenuDiscounts = MutableLiveData<ArrayList<DiscountAbstract>?>()
    val menu: LiveData<Menu> = MutableLiveData<Menu>()
    val requestError = SingleLiveEvent<RequestError>()
    val emergencyMessage = SingleLiveEvent<EmergencyMessage>()

    fun init(restaurantId: String, location: RestaurantListLocation) {
        initialized = true
        this.restaurantId = restaurantId
        this.location = location
        startTasks()
    }

    private fun startTasks() {
        // The menu loads first. A RequestError there posts the error and returns, so the
        // restaurant is fetched only when loadMenu finishes without throwing. Exception types
        // other than RequestError are not caught here.
        launch {
            try {
                loadMenu()
            } catch (e: RequestError) {
                requestError.postValue(e)
                return@launch
            }
            try {
                loadRestaurant()
            } catch (e: RequestError) {
                requestError.postValue(e)
            }
        }
    }

    private suspend fun loadRestaurant() {
        // A missing postcode is sent as an empty string rather than null, here and in loadMenu.
        val postcode = location.postcode ?: ""
        val request: RestaurantParameters =
            RestaurantParameters(restaurantId, postcode, location.latitude, location.longitude)
        val response = getFromRepository<RestaurantParameters, Restaurant>(
            restaurantRepository,
            request
        )
        // An emergency message is posted even when the response also has a body. When successBody
        // is null, none of the restaurant fields are updated.
        response.emergencyMessage?.let { emergencyMessage.postValue(it) }
        response.successBody?.let {
            restaurant.postValue(it)
            restaurantName.postValue(it.name)
            restaurantAddress.postValue(it.address)
        }
    }

    internal suspend fun loadMenu() {
        val postcode = location.postcode ?: ""
        val request: MenuParameters =
            MenuParameters(restaurantId, postcode, location.latitude, location.longitude, true)
        val response = getFromRepository<MenuParameters, Menu>(menuRepository, request)
        response.emergencyMessage?.let { emergencyMessage.postValue(it) }
        response.successBody?.let {
            // Validate menu categories order time
            val timeLeft = Calendar.getInstance(TimeUtils.getTimeZone("NL"))
            // Category order times are checked in the zone returned for "NL", and discounts
            // below use the same zone.
            it.validateCategoriesOrderTime(timeLeft)

            // Publish the discounts valid at the current time
            restaurantMenuDiscounts.postValue(it.getDiscounts(Calendar.getInstance(TimeUtils.getTimeZone("NL"))))
            // The menu is posted last, after validateCategoriesOrderTime has run on this same
            // object and its discounts have been published.
            menu.mutable().postValue(it)
        }
    }

    /**
     * Reruns both loads with the stored id and location and does not clear values posted earlier.
     */
    fun retryLoadRestaurant() = startTasks()
}
