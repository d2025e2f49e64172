/*
 * Adds restaurants as favourites through the home screen, then checks the home-screen widget and
 * the dynamic shortcuts built from them. addWidget registers a widget with the shadow
 * AppWidgetManager, runWidgetJob runs the scheduled update job directly, and factory builds and
 * loads the list factory the widget's service hands out. Rows are read by applying each
 * RemoteViews to a FrameLayout. The job has to run after the favourite changes for the factory to
 * see them.
 */
package com.telvinor.android.widget

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.telvinor.android.AppTest
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.data.RestaurantDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The favourites widget and the app shortcuts, fed by the favourites the app adds and removes. */
class WidgetTest : AppTest() {
    /**
     * A getter, so the manager is fetched for dataset on every use.
     */
    private val widgets get() = AppWidgetManager.getInstance(dataset)

    private fun restaurant(id: String, name: String) = RestaurantDetails().apply {
        this.id = id; this.name = name; grade = "7"; street = "Dam 1"; city = "Amsterdam"
    }

    private fun addWidget(): Int {
        val id = shadowOf(widgets).createWidget(RestaurantWidgetProvider::class.java, R.layout.widget)
        // The new widget gets a minimum-width option of 250.
        widgets.updateAppWidgetOptions(id, Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250) })
        return id
    }

    /** Runs the pending job 17 as the system would. */
    private fun runWidgetJob() {
        // The !! fails the test if the favourite change scheduled no job 17.
        val job = dataset.getSystemService(JobScheduler::class.java).getPendingJob(17)!!
        // The JobParameters constructor is taken by reflection, the one with the most parameters,
        // and filled by type: ints get 17, booleans false, the PersistableBundle the pending job's
        // extras, and anything else null.
        val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        val args = ctor.parameterTypes.map {
            when (it) { Int::class.javaPrimitiveType -> 17; Boolean::class.javaPrimitiveType -> false; PersistableBundle::class.java -> job.extras; else -> null }
        }
        // onStartJob is called on a freshly created service, so the widget data is refreshed
        // without a real scheduler.
        Robolectric.buildService(ReceiverJobService::class.java).create().get().onStartJob(ctor.newInstance(*args.toTypedArray()) as JobParameters)
    }

    /** The widget's list factory, as the host binds it, with its data loaded. */
    private fun factory(widgetId: Int): RemoteViewsService.RemoteViewsFactory {
        // The widget id extra tells the service which widget the factory serves.
        val intent = Intent(dataset, RestaurantWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        return Robolectric.buildService(RestaurantWidgetService::class.java, intent).create().get().onGetViewFactory(intent)
            .apply { onDataSetChanged() }
    }

    @Test
    fun aFavouriteAddedInTheAppShowsInTheWidgetAndTapsOpenTheList() {
        val home = startApp()
        val widgetId = addWidget()
        home.addRemoveFavorites(restaurant("42", "Pizza Roma"), null)
        // The favourite reaches the widget only once this job has run.
        runWidgetJob()
        val item = factory(widgetId).getViewAt(0)
        RemoteViews::class.java.getMethod("addFlags", Int::class.java).invoke(item, 2) // as the host marks a list item
        // apply inflates the RemoteViews into a real view under a throwaway parent so its texts
        // and images can be read.
        val row = item.apply(dataset, FrameLayout(dataset))
        assertEquals(listOf("Pizza Roma", "Dam 1, Amsterdam", "Postcode: "), texts(row))
        // The fourth grade image must be the half star for the grade set in restaurant.
        assertEquals(R.drawable.ic_icon_star_half, shadowOf(row.findViewById<ImageView>(R.id.grade4).drawable).createdFromResId)

        val widget = shadowOf(widgets).getViewFor(widgetId)
        val list = widget.findViewById<ListView>(R.id.favouritesList)
        // The shadow widget's list gets a one-row adapter returning the applied row, so
        // performItemClick has a child to click.
        list.adapter = object : BaseAdapter() {
            override fun getCount() = 1
            override fun getItem(p: Int) = row
            override fun getItemId(p: Int) = 0L
            override fun getView(p: Int, v: View?, g: ViewGroup?) = row
        }
        // Layout creates the list's child views; before it getChildAt(0) would return null.
        list.layout(0, 0, 500, 1000)
        list.performItemClick(list.getChildAt(0), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The tap must start the home screen with the favourite's id, restaurant id and name as
        // extras.
        val opened = shadowOf(dataset).nextStartedActivity
        assertEquals(RestaurantListActivity::class.java.name, opened.component!!.className)
        assertEquals(listOf("C239R42", "42", "Pizza Roma"), listOf("favoriteId", "restid", "restname").map { opened.getStringExtra(it) })

        // The site name in the widget header opens the home screen too.
        widget.findViewById<View>(R.id.site_name).performClick()
        assertEquals(RestaurantListActivity::class.java.name, shadowOf(dataset).nextStartedActivity.component!!.className)
    }

    @Test
    fun theWidgetShowsTheCurrentCountrysFavouritesAndDropsARemovedOne() {
        val home = startApp()
        val widgetId = addWidget()
        home.addRemoveFavorites(restaurant("42", "Pizza Roma"), null)
        // Switching to NL before the next two favourites files them under a different country than
        // the first.
        dataset.setCurrentCountry(dataset.countryList.first { it.isoCode == "NL" }, home)
        home.addRemoveFavorites(restaurant("7", "Sushi Go"), null)
        home.addRemoveFavorites(restaurant("8", "Pho Bo"), null)
        runWidgetJob()
        // Only the current country's favourites are listed; names are sorted so row order does not
        // matter.
        assertEquals(listOf("Pho Bo", "Sushi Go"), factory(widgetId).names())

        // Removes one favourite by its favourite id, leaving the other of this country.
        LegacyTools.getInstance().addRemoveFavorites(home, dataset, null, "C1R7")
        runWidgetJob()
        assertEquals(listOf("Pho Bo"), factory(widgetId).names())
    }

    @Test
    fun theShortcutsAreTheFourNewestFavouritesOfTheCountry() {
        val home = startApp()
        val shortcuts = dataset.getSystemService(ShortcutManager::class.java)
        // Each add waits until the shortcut count reaches min(id, 4), and Thread.sleep spaces the
        // adds a few milliseconds apart in wall-clock time.
        for (id in 1..5) {
            home.addRemoveFavorites(restaurant("$id", "Place $id"), null)
            idleUntil { shortcuts.dynamicShortcuts.size == minOf(id, 4) }
            Thread.sleep(5)
        }
        // After the fifth add the first favourite has dropped out, leaving the four newest.
        assertEquals(listOf("2", "3", "4", "5"), shortcuts.dynamicShortcuts.map { it.id }.sorted())
        // The shortcut's intent carries the favourite id for the restaurant.
        assertEquals("C239R5", shortcuts.dynamicShortcuts.first { it.id == "5" }.intent!!.getStringExtra("favoriteId"))
    }

    /**
     * Takes the first text of each row, sorted, so callers compare names without depending on row
     * order.
     */
    private fun RemoteViewsService.RemoteViewsFactory.names() =
        (0 until count).map { texts(getViewAt(it).apply(dataset, FrameLayout(dataset)))[0] }.sorted()
}
