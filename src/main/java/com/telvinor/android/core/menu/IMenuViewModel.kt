/*
 * Declares what a menu screen observes and calls as read-only LiveData: loading and empty state,
 * the menu and cart, results of cart changes, restaurant rating and minimum order figures, the
 * search filter with its filtered list, and error and emergency messages. It also declares three
 * actions.
 */
package com.telvinor.android.core.menu

import androidx.lifecycle.LiveData
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.ProductStatus
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.MenuList
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import java.math.BigDecimal

interface IMenuViewModel {
    val isLoading: LiveData<Boolean>
    val emptyState: LiveData<MenuEmptyState>
    val menu: LiveData<Menu>
    val cart: LiveData<Cart>
    val addCartItemResult: LiveData<ProductStatus>
    val removeCartItemResult: LiveData<Boolean>
    val restaurantRating: LiveData<Float>
    val restaurantRatingCount: LiveData<Int>
    val restaurantMinimumOrderCosts: LiveData<BigDecimal>
    val menuSearchFilter: LiveData<String>
    val filteredMenuItems: LiveData<MenuList>
    val requestError: LiveData<RequestError>
    val emergencyMessage: LiveData<EmergencyMessage>

    fun addItemToCart(cartProduct: CartProduct)
    fun retryLoadRestaurantMenu()
    /**
     * Takes the raw query text; the interface leaves how menuSearchFilter and filteredMenuItems
     * follow from it to the implementation.
     */
    fun updateMenuSearchQuery(query: String)
}
