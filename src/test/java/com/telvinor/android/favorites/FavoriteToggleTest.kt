/*
 * Walks the favourites flow end to end. The test picks NL through the sidebar's country picker,
 * searches a postcode, opens the second restaurant's menu and stars it. The list must then put
 * that restaurant first, and a second click on the star removes the favourite. rows() reads the
 * list through its HeaderViewListAdapter, so header views are skipped, and names() takes the first
 * text of each row.
 */
package com.telvinor.android.favorites

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.RestaurantListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FavoriteToggleTest : AppTest() {

    private fun rows(list: ListView): List<View> {
        // An unwrapped or missing adapter gives no rows, which lets idleUntil keep polling instead
        // of failing.
        val rows = (list.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: return emptyList()
        return (0 until rows.count).map { rows.getView(it, null, list) }
    }

    private fun names(list: ListView) = rows(list).map { texts(it)[0] }

    @Test
    fun theMenusStarMakesTheRestaurantAFavouriteThatTheListPutsFirst() {
        val home = startApp()
        home.openDrawer()
        home.findViewById<ViewGroup>(R.id.sidebarCountry).getChildAt(0).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        // The picker's result is delivered by hand, using the index of the NL entry in the
        // dataset's country list.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("picked_index", dataset.countryList.indexOfFirst { it.isoCode == "NL" }))
        val field = home.findViewById<EditText>(R.id.headerLocationText)
        field.setText("1234AB")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = home.findViewById<ListView>(R.id.listView)
        idleUntil { names(list).size == 2 }
        assertEquals(listOf("Pizzeria Roma", "Sushi Sun"), names(list))

        rows(list)[1].performClick()
        val menu = Robolectric.buildActivity(MenuCardActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idleUntil { menu.findViewById<View>(R.id.favoriteButton) != null && dataset.currentRestaurant?.name != null }
        val star = menu.findViewById<View>(R.id.favoriteButton)
        star.performClick()
        assertTrue(star.isSelected)
        // The expected key is C, the country's internal code, R and the restaurant id; an internal
        // code of 5 gives C5R1002.
        val key = "C${dataset.currentCountry.countryInternalCode}R1002"
        assertEquals(setOf(key), dataset.favorites.keys)
        menu.finish()
        // onResume is called by hand so the home list reloads and reorders after the menu closes.
        home.onResume()
        idleUntil { names(list)[0] == "Sushi Sun" }
        assertEquals(listOf("Sushi Sun", "Pizzeria Roma"), names(list))

        // Clicking the same star view again is expected to empty the favourites.
        star.performClick()
        assertEquals(emptySet<String>(), dataset.favorites.keys)
    }
}
