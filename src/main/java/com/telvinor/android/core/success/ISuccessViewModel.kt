/*
 * Contract for a success screen: it exposes the restaurant, menu and cart repositories themselves,
 * a writable restaurant id and delivery type, and the current restaurant and cart as LiveData.
 */
package com.telvinor.android.core.success

import androidx.lifecycle.LiveData
import com.telvinor.android.repositories.cart.CartRepository
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.model.RestaurantAbstract

interface ISuccessViewModel {
    val restaurantRepository: RestaurantRepository
    val menuRepository: MenuRepository
    val cartRepository: CartRepository
    var restaurantId: String
    var deliveryType: DeliveryType
    val currentRestaurant: LiveData<RestaurantAbstract>
    val currentCart: LiveData<Cart>
}
