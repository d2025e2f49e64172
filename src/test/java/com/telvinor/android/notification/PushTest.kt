/*
 * Feeds RemoteMessage bundles straight into FirebaseCloudMessagingService's onNewToken and
 * onMessageReceived while the home screen is open. It then reads the results from the inbox data
 * source, shared preferences, the shadow NotificationManager and the sent broadcasts. Every
 * message posts under one notification id, so the first test follows that notification from a
 * single text to a counted summary. The second test delivers the notification's tap intent back to
 * the home screen and counts log lines to show that exactly one history request is started.
 */
package com.telvinor.android.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.telvinor.android.AppTest
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource
import com.telvinor.android.common.logs.ITakeawayLog
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.newarch.foodtracker.FoodTrackerActivity
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages as the messaging service receives them, while the home screen is open. */
class PushTest : AppTest() {

    /**
     * Builds a data-only payload; google.sent_time is set to the current time so the message
     * carries a recent send time.
     */
    private fun message(text: String, order: String) = RemoteMessage(Bundle().apply {
        putString("contentText", text)
        putString("orderid", order)
        putString("title", "Your order")
        putString("google.sent_time", System.currentTimeMillis().toString())
    })

    @Test
    fun aDataMessageIsStoredShownAndBroadcastToTheOpenScreen() {
        startApp()
        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        // The token given to onNewToken must be the one NotificationHelper reads back from the
        // same dataset.
        assertEquals("token-1", NotificationHelper().getFirebaseToken(dataset))

        service.onMessageReceived(message("On its way", "77"))
        // Runs work posted to the main looper, so the storage and the broadcast have happened
        // before the reads below.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if this text was stored zero times or more than once.
        val stored = TakeawayInboxDataSource(dataset).messages.single { it.messageText == "On its way" }
        assertEquals("77", SharedPreferenceProvider.getData("orderid", ""))
        // The messageId preference must equal the id of the stored inbox row, which ties the
        // preference to that entry.
        assertEquals(stored.id, SharedPreferenceProvider.getData("messageId", -1L))

        val manager = shadowOf(dataset.getSystemService(NotificationManager::class.java))
        // All three messages use this id, so each later post replaces the notification read here.
        val shown = manager.getNotification(893423)
        assertEquals("On its way", shown.extras.getString(NotificationCompat.EXTRA_BIG_TEXT))
        // savedIntent is the intent inside the PendingIntent: a tap reopens the home screen and
        // asks it to open the food tracker.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(RestaurantListActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("open_foodtracker", false))

        // The last broadcast is the one this message sent to the open screen.
        val sent = shadowOf(dataset).broadcastIntents.last()
        assertEquals("com.vietnammm.android.foodtracker", sent.action)
        assertEquals("On its way", dataset.getSharedPreferences("takeaway", Context.MODE_PRIVATE).getString("foodtrackerMessage", null))

        // The second message replaces the single notification with a summary. Its lines are newest
        // first, and the older line keeps a trailing newline.
        service.onMessageReceived(message("Delivered", "77"))
        val grouped = manager.getNotification(893423)
        assertEquals("2 new messages", grouped.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals(listOf("Delivered", "On its way\n"), grouped.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)!!.map { it.toString() })

        // With three messages the title counts 3, but only two texts are listed, followed by an
        // overflow line.
        service.onMessageReceived(message("Enjoy", "77"))
        val three = manager.getNotification(893423)
        assertEquals("3 new messages", three.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals(listOf("Enjoy", "Delivered\n", "More messages…"), three.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)!!.map { it.toString() })
    }

    @Test
    fun theTapOnAMessageOpensTheFoodTrackerWithOneRequestAndTheNextMessageReadsAsTheFirst() {
        // Sets up a guest with a country, e-mail and client id before any message arrives.
        val home = startApp()
        home.setCountry("NL")
        dataset.setEmail("guest@example.com")
        dataset.writeClientID("client-7")
        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        service.onMessageReceived(message("On its way", "601"))
        // A message received while the home screen is open also shows a dialog there.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })

        var requests = 0
        val log = object : ITakeawayLog {
            // Counts only the log line that marks the start of the history request.
            override fun onMessagePublished(message: String) { if (message == "TakeawayActivity - sendHistoryDetailsRequest start") requests++ }
            override fun onExceptionPublished(throwable: Throwable) {}
        }
        val shown = shadowOf(dataset.getSystemService(NotificationManager::class.java)).getNotification(893423)
        // Subscribed only around the intent delivery, so requests made earlier in the test are not
        // counted.
        TakeawayLog.subscribe(log)
        // Pauses the home screen, hands it the tap intent as a new intent and resumes it, the way
        // Android delivers an intent to an activity that is already open.
        homeController.pause().newIntent(shadowOf(shown.contentIntent).savedIntent).resume()
        TakeawayLog.unsubscribe(log)
        // Exactly one request, even though the intent passes through both newIntent and resume.
        assertEquals(1, requests)
        var tracker: Intent? = null
        // Keeps polling the started activities, skipping others, until the food tracker is among
        // them.
        assertTrue(idleUntil { tracker = shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == FoodTrackerActivity::class.java.name }; tracker != null })
        // The tracker URL ends in the message's order id, 601.
        assertEquals("https://track.example/601", tracker!!.getStringExtra("food_tracker_url_bundle_key"))
        service.onMessageReceived(message("Delivered", "601"))
        // After the tracker has opened, the next message is shown as a single text instead of a
        // count of two.
        assertEquals("Delivered", shadowOf(dataset.getSystemService(NotificationManager::class.java)).getNotification(893423).extras.getString(NotificationCompat.EXTRA_BIG_TEXT))
    }
}
