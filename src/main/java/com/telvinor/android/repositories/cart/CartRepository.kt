package com.telvinor.android.repositories.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.repositories.cart.model.Cart

/**
 * One cart per restaurant id, kept in memory for the app's lifetime.
 */
class CartRepository {
    private val carts = mutableMapOf<String, MutableLiveData<Cart>>()

    fun getCart(restaurantId: String): LiveData<Cart> = carts.getOrPut(restaurantId) { MutableLiveData(Cart()) }
}
