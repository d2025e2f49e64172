/*
 * Tests the favorites dialog of the home screen from end to end. Restaurants are saved through the
 * home activity, the sidebar entry opens a dialog, and the dialog's list rows are read and tapped.
 * The stored favorites are then reloaded from disk to show that a deletion was saved, and an
 * unreadable favorites file is shown to end in a toast.
 */
package com.telvinor.android.favorites

import android.view.ViewGroup
import android.widget.ListView
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.data.Favorite
import com.telvinor.android.data.RestaurantDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FavoritesTest : AppTest() {

    private fun restaurant(id: String, name: String) = RestaurantDetails().apply {
        this.id = id; this.name = name; street = "Dam 1"; city = "Amsterdam"; grade = "4"
    }

    /**
     * Opens the drawer, taps the first child of the Favorites sidebar item and waits for a dialog
     * to show, so the list returned belongs to that dialog.
     */
    private fun openFavorites(home: com.telvinor.android.activity.RestaurantListActivity): ListView {
        home.openDrawer()
        home.sidebar.view!!.findViewById<ViewGroup>(R.id.sidebarFavorites).getChildAt(0).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView)
    }

    @Test
    fun favouritesAreListedForTheCountryOpenedDeletedAndKeptOnDisk() {
        val home = startApp()
        home.setCountry("NL")
        home.addRemoveFavorites(restaurant("11", "Pizza Roma"), null)
        home.addRemoveFavorites(restaurant("12", "Sushi Go"), null)
        // As the assertions below show, keys are "C", then this country code, then "R", then the
        // restaurant id; the favorite stored under country 999 must not appear in this country's
        // list.
        val c = dataset.currentCountry.countryInternalCode
        dataset.addToFavorites("C999R13", Favorite().apply { name = "Elsewhere"; country = "999" })

        // Comparing the toast count before and after shows that opening the dialog raised no
        // toast.
        val toasts = ShadowToast.shownToastCount()
        val list = openFavorites(home)
        assertEquals(toasts, ShadowToast.shownToastCount())
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // The names are sorted so the check does not depend on the adapter's order.
        assertEquals(listOf("Pizza Roma", "Sushi Go"), rows.map { texts(it)[0] }.sorted())

        val sushi = rows.first { texts(it)[0] == "Sushi Go" }
        sushi.findViewById<android.view.View>(R.id.deleteFavorite).performClick()
        // Only this country's key for id 12 is removed; the favorite of the other country stays.
        assertEquals(setOf("C${c}R11", "C999R13"), dataset.favorites.keys)

        // After the delete, row 0 is Pizza Roma, and tapping it starts an activity that carries
        // its favorite key.
        list.adapter.getView(0, null, list).findViewById<android.view.View>(R.id.favorite).performClick()
        assertEquals("C${c}R11", shadowOf(home).nextStartedActivity.getStringExtra("favoriteId"))
        // Emptying the in-memory map and then calling checkData brings back the same keys, so the
        // deletion must have been written to disk.
        dataset.favorites.clear()
        dataset.checkData()
        assertEquals(setOf("C${c}R11", "C999R13"), dataset.favorites.keys)

        ShadowDialog.getLatestDialog().dismiss()
        // Mode 0 replaces the file's content with a single byte, so the next opening cannot read
        // the favorites and shows the toast.
        dataset.openFileOutput("favoriterestv4.dat", 0).use { it.write(1) }
        openFavorites(home)
        assertEquals("Temporarily unavailable", ShadowToast.getTextOfLatestToast())
    }
}
