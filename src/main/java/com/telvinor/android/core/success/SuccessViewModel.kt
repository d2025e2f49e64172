/*
 * Loads a restaurant and then its menu, and publishes the restaurant and the menu-updated cart
 * through LiveData. init stores the restaurant id and delivery type, then launches one coroutine
 * that runs loadRestaurant and then loadMenu. Both loaders build request parameters from the
 * stored id plus the postcode and coordinates, fetch through getFromRepository, and post a value
 * only when successBody is non-null.
 */
package com.telvinor.android.core.success

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.cart.CartRepository
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.restaurant.model.RestaurantAbstract

import javax.inject.Inject

import kotlinx.coroutines.launch

class SuccessViewModel @Inject constructor(
    configRepository: ConfigRepository,
    override val restaurantRepository: RestaurantRepository,
    override val menuRepository: MenuRepository,
    override val cartRepository: CartRepository,
    private val dispatchers: CoroutineContextProvider
): RxViewModel(configRepository, dispatchers), ISuccessViewModel {

    /**
     * These are set by init, so calling loadRestaurant or loadMenu before init throws because
     * these lateinit fields are still unassigned.
     */
    override lateinit var restaurantId: String
    override lateinit var deliveryType: DeliveryType

    /**
     * Declared read-only but backed by MutableLiveData, which the loaders write through
     * mutable(...) with postValue.
     */
    override val currentRestaurant: LiveData<RestaurantAbstract> = MutableLiveData()
    override val currentCart: LiveData<Cart> = MutableLiveData()

    fun init(restaurantId: String, deliveryType: DeliveryType, postcode: String, lat: Double, lon: Double) {
        this.restaurantId = restaurantId
        this.deliveryType = deliveryType

        // The menu is loaded only after the restaurant request has finished
        launch {
            loadRestaurant(postcode, lat, lon)
            loadMenu(postcode, lat, lon)
        }
    }

    suspend fun loadRestaurant(postcode: String, lat: Double, lon: Double) {
        val restaurantParameters = RestaurantParameters(restaurantId, postcode, lat, lon, "")
        // When successBody is null nothing is posted, so currentRestaurant keeps its previous
        // value.
        val restaurant = getFromRepository(restaurantRepository, restaurantParameters).successBody
        restaurant?.let { mutable(currentRestaurant).postValue(it) }
    }

    suspend fun loadMenu(postcode: String, lat: Double, lon: Double) {
        val cart = cartRepository.getCart(restaurantId)
        val menuParameters = MenuParameters(restaurantId, postcode, lat, lon, true)
        val menu = getFromRepository(menuRepository, menuParameters).successBody
        menu?.let {
            // If cart.value is null the update is skipped, but null is still posted to
            // currentCart; otherwise the cart is updated with the deliveryType stored by init.
            cart.value?.update(menu, deliveryType)
            mutable(currentCart).postValue(cart.value)
         }
    }
}
