package com.telvinor.android.orders

import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.data.UserInfo
import com.telvinor.android.database.OrderDataSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OrderHistoryTest : AppTest() {

    /** Opens "Order history" in the side menu; returns the names of the orders it lists. */
    private fun openHistory(home: RestaurantListActivity): ListView {
        home.openDrawer()
        home.sidebar.view!!.findViewById<ViewGroup>(R.id.sidebarOrderHistory).getChildAt(0).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.orderList) != null }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.orderList)
        idleUntil { list.adapter.count > 0 || ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.orderDetails).text.isNotEmpty() }
        return list
    }

    private fun names(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString().substringBefore("\n") }

    @Test
    fun aSignedInUserSeesTheServersHistoryAndAnOrdersDetails() {
        val home = startApp()
        home.setCountry("NL")
        home.loginUser(UserInfo().apply { userName = "jan@example.com"; password = "secret12" }, false)
        idleUntil { dataset.userInfo.isLoggedIn }
        val list = openHistory(home)
        assertEquals(listOf("Pizza Roma", "Sushi Go"), names(list))

        list.performItemClick(null, 1, 1)
        idleUntil { dataset.orderHistory[1].isDetailsLoaded }
        assertEquals("NL-502", dataset.orderHistory[1].orderNumber)
    }

    @Test
    fun aGuestSeesOnlyTheOrdersOfThisDeviceKeptInItsCache() {
        val home = startApp()
        home.setCountry("NL")
        dataset.setEmail("guest@example.com")
        assertEquals(emptyList<String>(), names(openHistory(home)))
        ShadowDialog.getLatestDialog().dismiss()

        dataset.writeClientID("client-7")
        dataset.orderHistory = null
        assertEquals(listOf("Wok Inn"), names(openHistory(home)))
        val cache = OrderDataSource(home).apply { open() }
        assertEquals(listOf("601"), cache.getPage(1, "guest@example.com", "1").map { it.id })
    }

    @Test
    fun anOrdersDetailsShowItsProducts() {
        val home = startApp()
        home.setCountry("NL")
        home.loginUser(UserInfo().apply { userName = "jan@example.com"; password = "secret12" }, false)
        idleUntil { dataset.userInfo.isLoggedIn }
        openHistory(home).performItemClick(null, 0, 0)
        val dialog = ShadowDialog.getLatestDialog()
        idleUntil { dialog.findViewById<TextView>(R.id.orderDetails).text.isNotEmpty() }
        assertEquals("Margherita Large, Cheese\nSalami", dialog.findViewById<TextView>(R.id.orderDetails).text.toString())
    }
}
