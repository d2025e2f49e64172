/*
 * Drives the menu's new screens under Robolectric after startApp. Each test builds ReviewsHost and
 * takes the view-model factory from its ReviewsFragment, then uses that factory to get
 * RestaurantViewModel or MenuViewModel. LiveData values arrive asynchronously, so every check
 * polls with idleUntil until the expected value shows up. The host, the additions screen and
 * MenuViewModel.init all get the same restaurant id, postcode and coordinates, and the cart filled
 * through the model is the one the additions screen adds to.
 */
package com.telvinor.android.menu

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.core.restaurant.RestaurantViewModel
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.newarch.additions.AdditionsActivity
import com.telvinor.android.newarch.general.BundleConst
import com.telvinor.android.newarch.general.view.TakeawayActivity
import com.telvinor.android.newarch.restaurant.reviews.ReviewsFragment
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The menu's new screens and view models, started by the host with the extras they read, made by the app's component. */
class NewArchMenuTest : AppTest() {

    /** A screen of the new architecture that shows the reviews fragment. */
    class ReviewsHost : TakeawayActivity() {
        /**
         * Empty, so the fragment added in onCreate is the host's only content.
         */
        override fun initUI() {}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // commitNow adds the fragment synchronously, so it is already in the fragment list
            // when setup() returns and reviews() reads it.
            supportFragmentManager.beginTransaction().add(android.R.id.content, ReviewsFragment()).commitNow()
        }
    }

    /**
     * These are the extras both screens read; they match the arguments given to MenuViewModel.init
     * below, so screens and models refer to the same restaurant.
     */
    private fun intent(screen: Class<*>) = Intent(RuntimeEnvironment.getApplication(), screen).putExtra(BundleConst.RESTAURANT_ID, "1001")
        .putExtra(BundleConst.LOCATION_POSTCODE, "1234AB").putExtra(BundleConst.LOCATION_LATITUDE, 52.302).putExtra(BundleConst.LOCATION_LONGITUDE, 4.862)

    private fun reviews(): Pair<ReviewsHost, ReviewsFragment> {
        startApp()
        // setup() takes the activity through create, start and resume, so the fragment's view and
        // factory exist before the caller uses them.
        val host = Robolectric.buildActivity(ReviewsHost::class.java, intent(ReviewsHost::class.java)).setup().get()
        // single() fails the test if the host holds anything but exactly one fragment.
        return host to host.supportFragmentManager.fragments.single() as ReviewsFragment
    }

    @Test
    fun theReviewsScreenLoadsTheRestaurantAndItsMenu() {
        val (host, fragment) = reviews()
        assertTrue(texts(fragment.view!!).contains("This feature will be available soon!"))
        // Obtained through the host's provider, so the model is scoped to this activity rather
        // than made fresh.
        val model = ViewModelProviders.of(host, fragment.factory).get(RestaurantViewModel::class.java)
        // idleUntil reports whether the condition came true, and asserting its result fails the
        // test if the name never arrives.
        assertTrue(idleUntil { model.restaurantName.value == "Pizza Roma" })
        assertEquals(listOf("10% off from 30"), model.restaurantMenuDiscounts.value!!.map { it.name })
    }

    @Test
    fun theMenuModelSearchesAndFillsTheCartAndTheAdditionsScreenPricesAProduct() {
        // create() makes a model outside the host's store, so it lives only in this test.
        val model = reviews().second.factory.create(MenuViewModel::class.java)
        model.init("1001", RestaurantListLocation("1234AB", 52.302, 4.862), DeliveryType.DELIVERY)
        // The menu and the rating arrive separately, so the wait covers both.
        assertTrue(idleUntil { model.menu.value != null && model.restaurantRating.value == 8.4f })
        // The partial query "sal" must still let the Salami group through the filter.
        model.updateMenuSearchQuery("sal")
        assertTrue(idleUntil { model.filteredMenuItems.value?.any { it is ProductGroup && it.name == "Salami" } == true })
        // as a screen observing the cart
        model.cart.observeForever {}
        // Group "11" is the salami; its default size gives the CartProduct one unit.
        val salami = model.menu.value!!.getProductGroup("11")!!
        model.addItemToCart(CartProduct(salami, model.menu.value!!.getProductSize(salami.getDefaultSizeId())!!))
        assertTrue(idleUntil { model.cart.value?.products?.size == 1 })

        // The extra keyed by ProductGroup's class name carries group "10", the Margherita this
        // screen opens on.
        val additions = Robolectric.buildActivity(AdditionsActivity::class.java, intent(AdditionsActivity::class.java).putExtra(ProductGroup::class.java.name, "10")).setup().get()
        // One click on plus raises the amount from 1 to 2, giving the "2" and the total of 17.00
        // checked below.
        additions.findViewById<View>(R.id.plusButton).performClick()
        val shown = texts(additions.window.decorView)
        // two of 8.50 on the add button
        assertTrue(shown.toString(), shown.containsAll(listOf("Margherita", "2")) && shown.any { it.endsWith("17.00") })
        // adding puts the two Margheritas into the restaurant's cart beside the salami, and closes the screen
        additions.findViewById<View>(R.id.addProductButton).performClick()
        // Products keep insertion order: the salami (1) first, then the Margherita group (2).
        assertTrue(idleUntil { model.cart.value?.products?.values?.map { it.productGroup.id to it.amount } == listOf("11" to 1, "10" to 2) })
        assertTrue(additions.isFinishing)
    }

    @Test
    fun theMenuModelStopsLoadingWhenTheRestaurantListFails() {
        val (host, fragment) = reviews()
        val restaurant = ViewModelProviders.of(host, fragment.factory).get(RestaurantViewModel::class.java)
        assertTrue(idleUntil { restaurant.restaurantMenuDiscounts.value != null })
        // the menu is kept from the restaurant screen; the restaurant list's request then finds no server
        server.stop()
        val model = fragment.factory.create(MenuViewModel::class.java)
        model.init("1001", RestaurantListLocation("1234AB", 52.302, 4.862), DeliveryType.DELIVERY)
        // With the server stopped, the model must still end with a menu and isLoading false, not
        // stay loading.
        assertTrue(idleUntil { model.menu.value != null && model.isLoading.value == false })
    }
}
