/*
 * Tests the three ways into the food tracker screen. The first is a pending tracker message kept
 * in shared preferences when the home screen starts with the open_foodtracker extra. The second is
 * a broadcast received while the home screen is shown, and the third is a direct start with an
 * order id the server does not know. Each test first sets up a guest who has ordered through
 * guest, then builds each next activity from the intent the one before it started.
 */
package com.telvinor.android.foodtracker

import android.content.Context
import android.content.Intent
import android.widget.Button
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.newarch.foodtracker.FoodTrackerActivity
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FoodTrackerTest : AppTest() {

    /** A guest who ordered (e-mail and client id as the checkout leaves them), with a push token. */
    private fun guest(home: RestaurantListActivity) {
        // The country, e-mail, client id and push token are set before any tracker screen opens;
        // commit writes the token at once, before the next activity starts.
        home.setCountry("NL")
        dataset.setEmail("guest@example.com")
        dataset.writeClientID("client-7")
        home.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putString("registration_id", "t").commit()
    }

    @Test
    fun aTappedFoodTrackerNotificationOpensTheTracker() {
        guest(startApp())
        SharedPreferenceProvider.setData("foodtrackerMessage", "Your food is on its way")
        SharedPreferenceProvider.setData("messageId", 5L)
        SharedPreferenceProvider.setData("orderid", "601")
        // The message is stamped with the current time, in the pattern given here.
        SharedPreferenceProvider.setData("foodtrackerTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()))
        val intent = Intent(dataset, RestaurantListActivity::class.java).putExtra("open_foodtracker", true)
        val home = Robolectric.buildActivity(RestaurantListActivity::class.java, intent).setup().get()
        var tracker: Intent? = null
        // Each call to nextStartedActivity hands out a started intent only once, so intents for
        // other screens are skipped while the loop waits for the one naming FoodTrackerActivity.
        idleUntil { tracker = shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == FoodTrackerActivity::class.java.name }; tracker != null }
        // The tracker URL ends in 601, the order id stored above.
        assertEquals("https://track.example/601", tracker!!.getStringExtra("food_tracker_url_bundle_key"))
        // The tracker is built from the exact intent the home screen started, and its page must
        // come to show an item of order 601.
        val screen = Robolectric.buildActivity(FoodTrackerActivity::class.java, tracker).setup().get()
        assertTrue(idleUntil { texts(screen.window.decorView).contains("Chicken Wok") })
    }

    @Test
    fun theTrackerOfAnUnknownOrderShowsTheServersError() {
        guest(startApp())
        // Starts the tracker directly with order 999, which the server answers with an error.
        val intent = Intent(dataset, FoodTrackerActivity::class.java).putExtra("order_id_bundle_key", "999")
        Robolectric.buildActivity(FoodTrackerActivity::class.java, intent).setup()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The dialog shows the server's own message, which names the order id.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Unknown order 999"))
    }

    @Test
    fun aFoodTrackerMessageWhileOnScreenShowsThePopup() {
        val home = startApp()
        guest(home)
        // The action is the package name plus ".foodtracker", and setPackage limits delivery to
        // this app, so its receiver gets the message while the home screen is shown.
        home.sendBroadcast(Intent(home.packageName + ".foodtracker").setPackage(home.packageName)
            .putExtra("contentText", "Your food is on its way").putExtra("messageId", 5L).putExtra("orderid", "601"))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(texts(popup.window!!.decorView).contains("Your food is on its way"))
        // The popup's second button starts the tracker for the order id taken from the broadcast.
        popup.findViewById<Button>(R.id.alertSecondButton).performClick()
        assertEquals("601", shadowOf(home).nextStartedActivity.getStringExtra("order_id_bundle_key"))
    }
}
