package com.telvinor.android.restaurantlist

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The home screen's jobs: search restaurants, sort, filter and search them, open one. */
class RestaurantListTest : AppTest() {

    /** Picks the country in the side menu's country list, as the user would; returns the screen it starts. */
    private fun chooseCountry(home: RestaurantListActivity, iso: String): Intent {
        home.openDrawer()
        home.findViewById<ViewGroup>(R.id.sidebarCountry).getChildAt(0).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("picked_index", dataset.countryList.indexOfFirst { it.isoCode == iso }))
        return shadowOf(home).nextStartedActivity
    }

    private fun search(home: RestaurantListActivity, postcode: String): ListView {
        val field = home.findViewById<EditText>(R.id.headerLocationText)
        field.setText(postcode)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = home.findViewById<ListView>(R.id.listView)
        idleUntil { rows(list).isNotEmpty() }
        return list
    }

    private fun rows(list: ListView): List<List<String>> {
        val rows = (list.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: return emptyList()
        return (0 until rows.count).map { texts(rows.getView(it, null, list)) }
    }

    @Test
    fun aPostcodeShowsTheRestaurantsThatDeliverThere() {
        val home = startApp()
        chooseCountry(home, "NL")
        val list = search(home, "1234AB")
        assertEquals(listOf(listOf("Pizzeria Roma", "Tip", " (120)", "Italian", "35 min", "€ 2,50", "Min. order€ 15,00"),
            listOf("Sushi Sun", "New", " (40)", "Sushi", "Closed", "50 min", "€ 1,00", "Min. order€ 20,00")), rows(list))
    }
}
