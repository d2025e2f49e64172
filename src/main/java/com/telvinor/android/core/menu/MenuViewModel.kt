/*
 * Drives a restaurant menu screen. `init` stores the restaurant id, location and delivery type,
 * takes the cart LiveData from the cart repository, and starts one coroutine that loads the menu
 * and then the restaurant details. Results reach observers only through the LiveData and event
 * fields. `cart` stays silent until a menu arrives, and search queries filter the current menu
 * into `filteredMenuItems` and `emptyState`. `init` must run before any other method, because
 * those methods read the lateinit fields it assigns.
 */
package com.telvinor.android.core.menu

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.repositories.cart.CartRepository
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.ProductStatus
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.MenuList
import com.telvinor.android.repositories.restaurant.RestaurantListRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.time.TimeUtils
import com.telvinor.android.util.SingleLiveEvent
import java.math.BigDecimal
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch

class MenuViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val menuRepository: MenuRepository,
    private val cartRepository: CartRepository,
    private val restaurantListRepository: RestaurantListRepository,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers), IMenuViewModel {

    /**
     * This is typed as read-only LiveData but built as MutableLiveData, and this class writes to
     * it only through `mutable()`.
     */
    override val isLoading: LiveData<Boolean> =
        MutableLiveData()
    override val emptyState: LiveData<MenuEmptyState> =
        MutableLiveData()
    override val menu: MutableLiveData<Menu> =
        MutableLiveData()
    /**
     * `cart` emits nothing until `menu` has a value, and each menu emission re-subscribes to
     * `_cart`. This works because `init` assigns `_cart` before any menu load starts.
     */
    override val cart: LiveData<Cart> =
        Transformations.switchMap(menu) { _cart }
    override val addCartItemResult: MutableLiveData<ProductStatus> =
        MutableLiveData()
    override val removeCartItemResult: MutableLiveData<Boolean> =
        MutableLiveData()
    override val restaurantRating: MutableLiveData<Float> =
        MutableLiveData()
    override val restaurantRatingCount: MutableLiveData<Int> =
        MutableLiveData()
    override val restaurantMinimumOrderCosts: MutableLiveData<BigDecimal> =
        MutableLiveData()
    override val menuSearchFilter: LiveData<String> =
        MutableLiveData()
    override val filteredMenuItems: LiveData<MenuList> =
        MediatorLiveData()
    override val requestError =
        SingleLiveEvent<RequestError>()
    override val emergencyMessage =
        SingleLiveEvent<EmergencyMessage>()

    /**
     * Set to true by `init` and never reset, so callers can check it before calling `init` a
     * second time.
     */
    var initialized = false
        private set
    private lateinit var deliveryType: DeliveryType
    private lateinit var restaurantId: String
    private lateinit var _cart: LiveData<Cart>
    private lateinit var location: RestaurantListLocation

    fun init(
        restaurantId: String,
        location: RestaurantListLocation,
        deliveryType: DeliveryType
    ) {
        isLoading.mutable().postValue(false)
        initialized = true
        this.restaurantId = restaurantId
        this.location = location
        this.deliveryType = deliveryType

        // This must come before `startTasks`, since a menu emission makes `cart`'s switchMap read
        // `_cart`.
        this._cart = cartRepository.getCart(restaurantId)

        startTasks()
    }

    private fun startTasks() {
        isLoading.mutable().postValue(true)
        // Both loading steps run one after the other in this single coroutine, so the restaurant
        // details are requested only after the menu step returns.
        launch {
            try {
                loadRestaurantMenu()
                // Runs after the menu step. The loading flag is cleared here with or without a
                // restaurant list, or on any Throwable.
                getRestaurantById()
            } catch (e: RequestError) {
                requestError.postValue(e)
                isLoading.mutable().postValue(false)
            }
        }
    }

    internal suspend fun loadRestaurantMenu() {
        val response = getFromRepository(
            menuRepository,
            MenuParameters(
                restaurantId,
                location.postcode,
                location.latitude,
                location.longitude,
                true
            )
        )
        // The emergency message and the menu body are posted separately, so a response can deliver
        // one, both or neither.
        response.emergencyMessage?.let { emergencyMessage ->
            this.emergencyMessage.postValue(emergencyMessage)
        }
        // The menu is posted only when the response has a body, and its categories are checked
        // against the current time in the time zone TimeUtils gives for "NL" before observers see
        // it.
        response.successBody?.let { menuResponse ->
            menuResponse.validateCategoriesOrderTime(Calendar.getInstance(TimeUtils.getTimeZone("NL")))
            menu.postValue(menuResponse)
        }
    }

    /**
     * Triggers addition of CartProduct to cart. Exposes [IMenuViewModel.cart] LiveData on
     * done processing.
     */
    override fun addItemToCart(cartProduct: CartProduct) {
        // When `_cart` has no value yet, the result is null. That null is posted to
        // `addCartItemResult`, and the cart is not re-posted.
        val result = _cart.value?.add(cartProduct)
        addCartItemResult.postValue(result)

        when (result) {
            // Re-posting the same Cart instance on SUCCESS notifies observers of `cart`. Any other
            // status leaves the cart LiveData untouched.
            ProductStatus.SUCCESS -> _cart.mutable().postValue(_cart.value)
            else -> {}
        }
    }

    /**
     * Retry loading of restaurant menu when error occurs.
     */
    override fun retryLoadRestaurantMenu() {
        // A retry reruns both steps, so the restaurant details are fetched again as well.
        startTasks()
    }

    /**
     * Fetch restaurant details by id and exposes restaurantRating and restaurantRatingCount in an
     * observable manner. Will stop isLoading observable when completed.
     */
    internal suspend fun getRestaurantById() {
        try {
            val response =
                restaurantListRepository.get(
                    RestaurantListParameters(
                        location.postcode ?: "",
                        location.latitude,
                        location.longitude
                    )
                )
            response.successBody?.let {
                // If no restaurant in the list matches `restaurantId`, nulls are posted to all
                // three rating and cost fields.
                val restaurant = it.restaurantsList?.find { restaurant ->
                    restaurant.id == restaurantId
                }
                restaurantRating.postValue(restaurant?.rating)
                restaurantRatingCount.postValue(restaurant?.ratingCount)
                restaurantMinimumOrderCosts.postValue(restaurant?.minimumOrderCosts)
            }
            isLoading.mutable().postValue(false)
        } catch (_: Throwable) {
            isLoading.mutable().postValue(false)
        }
    }

    @MainThread
    override fun updateMenuSearchQuery(query: String) {
        // `setValue` is used instead of `postValue` so that `applyMenuSearch` reads the new query
        // at once. This is also why the method is marked MainThread.
        menuSearchFilter.mutable().value = query
        applyMenuSearch()
    }

    private fun applyMenuSearch() {
        // Does nothing while no menu is loaded. A menu that arrives after a query has been set
        // does not re-run the search from here.
        menu.value?.let {
            menuSearchFilter.value?.let { filterQuery ->
                val result = MenuList(it.getMenuList()).searchByQuery(filterQuery)
                emptyState.mutable().postValue(
                    if (result.isEmpty()) {
                        MenuEmptyState.NO_SEARCH_RESULTS
                    } else {
                        MenuEmptyState.NONE
                    }
                )
                filteredMenuItems.mutable().postValue(result)
            }
        }
    }
}
