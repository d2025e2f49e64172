/*
 * Opens the order history dialog from the home screen's side menu, either after signing in or as a
 * guest, and checks the listed orders, their details, reordering and the route map. openHistory
 * waits first for the dialog's list and then for rows or a details text. openOrder signs in and
 * opens the first order until its action buttons show, and the last three tests build on it.
 */
package com.telvinor.android.orders

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.database.OrderDataSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrderHistoryTest : AppTest() {

    /** Opens "Order history" in the side menu; returns the names of the orders it lists. */
    private fun openHistory(home: RestaurantListActivity): ListView {
        home.openDrawer()
        home.sidebar.view!!.findViewById<ViewGroup>(R.id.sidebarOrderHistory).getChildAt(0).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.orderList) != null }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.orderList)
        // Either condition ends the wait. The result is not asserted, so an empty history still
        // returns the list.
        idleUntil { list.adapter.count > 0 || ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.orderDetails).text.isNotEmpty() }
        return list
    }

    /**
     * Keeps each item's text up to the first newline: an item of a name, a newline and a time
     * yields just the name.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString().substringBefore("\n") }

    @Test
    fun aSignedInUserSeesTheServersHistoryAndAnOrdersDetails() {
        val home = startApp()
        home.setCountry("NL")
        signIn(home)
        val list = openHistory(home)
        assertEquals(listOf("Pizza Roma", "Sushi Go"), names(list))
        assertEquals("Pizza Roma\n12-05-2025 18:30", list.adapter.getItem(0))

        // Clicks position 1; the details of the order at the same index in dataset.orderHistory
        // are then loaded.
        list.performItemClick(null, 1, 1)
        idleUntil { dataset.orderHistory[1].isDetailsLoaded }
        assertEquals("NL-502", dataset.orderHistory[1].orderNumber)
    }

    @Test
    fun aGuestSeesOnlyTheOrdersOfThisDeviceKeptInItsCache() {
        val home = startApp()
        home.setCountry("NL")
        dataset.setEmail("guest@example.com")
        // With an e-mail but no client id the guest's history is empty.
        assertEquals(emptyList<String>(), names(openHistory(home)))
        ShadowDialog.getLatestDialog().dismiss()

        dataset.writeClientID("client-7")
        // Clearing the held history makes the next openHistory fetch again instead of reusing the
        // empty result.
        dataset.orderHistory = null
        assertEquals(listOf("Wok Inn"), names(openHistory(home)))
        val cache = OrderDataSource(home).apply { open() }
        // The device cache holds order 601 under the guest's e-mail.
        assertEquals(listOf("601"), cache.getPage(1, "guest@example.com", "1").map { it.id })
    }

    @Test
    fun anOrdersDetailsShowItsProducts() {
        val dialog = openOrder().second
        // Each product line shows the size and additions after the name, and every product takes
        // its own line.
        assertEquals("Margherita Large, Cheese\nSalami", dialog.findViewById<TextView>(R.id.orderDetails).text.toString())
    }

    /** Jan's first order (Pizza Roma) opened in his history, once its details are in. */
    private fun openOrder(): Pair<RestaurantListActivity, Dialog> {
        val home = startApp()
        home.setCountry("NL")
        signIn(home)
        openHistory(home).performItemClick(null, 0, 0)
        val dialog = ShadowDialog.getLatestDialog()
        // The actions only show once the order's details have loaded.
        idleUntil { dialog.findViewById<View>(R.id.orderActions).isShown }
        return home to dialog
    }

    @Test
    fun reorderingOpensTheListForTheOrdersPostcodeThenTheMenuWithTheOrder() {
        val (home, dialog) = openOrder()
        dialog.findViewById<View>(R.id.reorderButton).performClick()
        // The reorder click starts an activity from home; feeding that intent back to home
        // switches it to the order's postcode, after which it starts the menu.
        homeController.newIntent(shadowOf(home).nextStartedActivity)
        var menu: Intent? = null
        idleUntil { menu = shadowOf(home).nextStartedActivity; menu != null }
        assertEquals("1234AB", dataset.currentPostcode)
        assertEquals(MenuCardActivity::class.java.name, menu!!.component!!.className)
        assertEquals("102,201;11;", menu!!.getStringExtra("order_list"))
    }

    @Test
    fun theRouteRunsFromTheOrdersAddressToTheRestaurant() {
        val (home, dialog) = openOrder()
        dialog.findViewById<View>(R.id.routeButton).performClick()
        var map: GoogleMap? = null
        // The map is only available through the async callback.
        home.supportFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single().getMapAsync { map = it }
        // The route is drawn asynchronously, so the test waits for a polyline.
        idleUntil { map?.polylines?.isNotEmpty() == true }
        // Two points: the order's address first, then the restaurant.
        assertEquals("[52.305,4.865, 52.3731,4.8926]", map!!.polylines.single().points.map { "${it.latitude},${it.longitude}" }.toString())
    }
}
