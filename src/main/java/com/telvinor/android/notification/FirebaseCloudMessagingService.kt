/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token goes to
 * NotificationHelper.registerFCM. Each incoming message goes either to the A4S SDK or, when the
 * SDK does not claim it, through processTakeawayMessage. That path stores the message in the inbox
 * data source to get its id, then writes text, id, order id and send time through
 * SharedPreferenceProvider, shows a system notification and sends a broadcast limited to this
 * package. sendNotification keeps a running count and the last message text in the "takeaway"
 * preferences, so messages in a row merge into one notification that switches from a single-text
 * layout to an inbox layout. onCreate must run before any notification is built, because it fills
 * the channel name.
 */
package com.telvinor.android.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ad4screen.sdk.A4S
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FirebaseCloudMessagingService : FirebaseMessagingService() {
    /**
     * Fixed ID for every notify call, so each new message replaces the notification already shown
     * instead of adding a second one.
     */
    private val TAKEAWAY_NOTIFICATION_ID = 893423
    private val TAKEAWAY_NOTIFICATION_GROUP = "TAKEAWAY_NOTIFICATIONS"
    private val TAKEAWAY_NOTIFICATION_CHANNEL_ID = "TAKEAWAY_NOTIFICATIONS_CHANNEL"
    /**
     * Loaded in onCreate because string resources need the service context; reading it before
     * onCreate has run throws UninitializedPropertyAccessException.
     */
    private lateinit var TAKEAWAY_NOTIFICATION_CHANNEL_NAME: String

    override fun onCreate() {
        super.onCreate()
        TAKEAWAY_NOTIFICATION_CHANNEL_NAME = getString(R.string.takeaway_channel_name)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            val notificationHelper = NotificationHelper()
            // Saves the token where pushNotificationsEnabled and getFirebaseToken read it, and
            // passes it on to Adjust.
            notificationHelper.registerFCM(this, token)
            TakeawayLog.log("Token has been refreshed")
        } catch (err: PackageManager.NameNotFoundException) {
            TakeawayLog.log(err)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        //Accengage processing
        val a4s: A4S = A4S.get(applicationContext)
        // Converts the data payload into the bundle form the A4S SDK checks; only messages the SDK
        // does not recognise reach the app's own handling.
        val a4sPush = A4S.getPushBundleFromMap(remoteMessage.data)
        // Check if the push data correspond to an Accengage push, if yes process this push with the
        // A4S.handlePushMessage method
        if (a4s.isAccengagePush(a4sPush)) {
            a4s.handlePushMessage(a4sPush)
        } else {
            processTakeawayMessage(remoteMessage)
        }
    }

    private fun processTakeawayMessage(message: RemoteMessage) {
        // Missing keys become empty strings, so the stored preferences and the broadcast extras
        // never hold null for these two values.
        val contentText: String = message.data["contentText"] ?: ""
        val orderid: String = message.data["orderid"] ?: ""

        // Stored first because the id of the new inbox row is the messageId that is written to
        // preferences and put into the broadcast.
        val messageId = storeNotification(message.data)

        SharedPreferenceProvider.setData(NotificationHelper.PROPERTY_MESSAGE_TEXT, contentText)
        SharedPreferenceProvider.setData(NotificationHelper.PROPERTY_MESSAGE_ID, messageId)
        SharedPreferenceProvider.setData(NotificationHelper.PROPERTY_MESSAGE_ORDER_ID, orderid)
        // sentTime is in epoch milliseconds and is stored here as a local date-time string in
        // year-month-day hours:minutes:seconds form, while the broadcast below carries the raw
        // milliseconds.
        SharedPreferenceProvider.setData(
            NotificationHelper.PROPERTY_MESSAGE_DATE,
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(message.sentTime)
        )

        // Returns early when contentText is empty, but the inbox entry, the preferences above and
        // the broadcast below are still produced for that message.
        sendNotification(message.data)
        // The action is the package name followed by ".foodtracker", and setPackage limits
        // delivery to receivers inside this app.
        sendBroadcast(
            Intent("${getPackageName() ?: ""}.foodtracker")
                .setPackage(packageName)
                .putExtra("contentText", contentText)
                .putExtra("messageId", messageId)
                .putExtra("orderid", orderid)
                .putExtra(NotificationHelper.PROPERTY_MESSAGE_DATE, message.sentTime)
        )
    }


    /**
     * Returns the id that storeMessage assigns to the new inbox row.
     */
    private fun storeNotification(message: Map<String, String>): Long {
        val takeawayMessage = parseTakeawayMessage(message)
        val datasource = TakeawayInboxDataSource(this)
        val messageId = datasource.storeMessage(takeawayMessage)
        return messageId
    }

    /**
     * Builds an unread, undeleted inbox entry dated at the moment of receipt rather than at
     * sentTime; id -1 is passed before storing. The title falls back to tickerText when title is
     * missing or empty, and is null when both are absent, while contentText fills both body and
     * bannerText.
     */
    private fun parseTakeawayMessage(msg: Map<String, String>): TakeawayMessage {
        return TakeawayMessage(
            id = -1,
            date = Calendar.getInstance(),
            isRead = false,
            body = msg["contentText"] ?: "",
            title = if (!msg["title"].isNullOrEmpty()) msg["title"] else msg["tickerText"],
            bannerText = msg["contentText"] ?: "",
            isDeleted = false
        )
    }

    /**
     * Create and shows a notification containing the received push message.
     *
     * @param extras message data
     */
    private fun sendNotification(extras: Map<String, String>) {
        val msg = extras["contentText"] ?: ""
        // With no text, nothing is shown and the running count in preferences stays unchanged.
        if (msg.isEmpty()) {
            return
        }

        val tickerText = extras["tickerText"] ?: ""

        val mNotificationManager: NotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        val intent =
            Intent(this, RestaurantListActivity::class.java).apply {
                putExtra("open_foodtracker", true)
                // If RestaurantListActivity is already in the task, the activities above it are
                // finished and the existing instance receives this intent through onNewIntent.
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }

        // Request code 0 is reused for every message, and FLAG_CANCEL_CURRENT cancels the earlier
        // PendingIntent, so the shown notification always carries this newest intent.
        val contentIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val tmpWidth = resources.getDimension(android.R.dimen.notification_large_icon_width)
        val tmpHeight = resources.getDimension(android.R.dimen.notification_large_icon_height)

        // The platform dimensions are float pixels and toInt truncates them, for example 192.7
        // becomes 192.
        val large_icon_width = tmpWidth.toInt()
        val large_icon_height = tmpHeight.toInt()

        val bigPic = BitmapFactory.decodeResource(resources, R.drawable.ta_logo)
        @Suppress("DEPRECATION")
        val bMap = Bitmap.createScaledBitmap(bigPic, large_icon_width, large_icon_height, false)

        val vibrationPattern = longArrayOf(500, 500, 500, 500, 500)
        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val sharedPreferences = getSharedPreferences("takeaway", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The number of messages shown since the count was last reset, read together with the text
        // of the previous message.
        var notificationCount = sharedPreferences.getInt("notification_count", 0)
        val currentNotification: String? = sharedPreferences.getString("current_notification", "")
        val title: String
        val style: NotificationCompat.Style

        notificationCount += 1
        // Trace: a stored 0 becomes 1 and gives a BigTextStyle with the app name as title. A
        // stored 1 becomes 2 and gives an InboxStyle whose title replaces "$notifications" in the
        // resource with "2", and whose lines are the new message followed by the previous one.
        if (notificationCount > 1) {
            var notificationCenterMessages = getString(R.string.notification_center_messages)
            notificationCenterMessages =
                notificationCenterMessages.replace("\$notifications", "${notificationCount}")
            title = notificationCenterMessages
            // Only the newest and the previous message are listed, because current_notification
            // holds just one earlier text.
            style = NotificationCompat.InboxStyle()
                .addLine(msg)
                .addLine(currentNotification)
                .setBigContentTitle(notificationCenterMessages)
                .setSummaryText(getString(R.string.app_name))
                .also {
                    if (notificationCount > 2) {
                        it.addLine(getString(R.string.notification_center_more))
                    }
                }
        } else {
            title = getString(R.string.app_name)
            style = NotificationCompat
                .BigTextStyle()
                .bigText(msg)
        }

        // Creating the notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the channel's lights, vibration and importance govern the
            // notification; calling createNotificationChannel again with the same ID does not
            // reset those settings.
            val channel = NotificationChannel(
                TAKEAWAY_NOTIFICATION_CHANNEL_ID,
                TAKEAWAY_NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "Channel description"
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(this, R.color.primary_color)
            channel.vibrationPattern = vibrationPattern
            channel.enableVibration(true)
            mNotificationManager.createNotificationChannel(channel)
        }


        // setLights, setVibrate and setSound take effect only below Android 8.0, where channels do
        // not exist.
        val mBuilder = NotificationCompat.Builder(this, TAKEAWAY_NOTIFICATION_CHANNEL_ID)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ta_notificationicon)
            .setLargeIcon(bMap)
            .setStyle(style)
            .setGroup(TAKEAWAY_NOTIFICATION_GROUP)
            .setContentIntent(contentIntent)
            .setLights(ContextCompat.getColor(this, R.color.primary_color), 500, 500)
            .setVibrate(vibrationPattern)
            .setSound(notificationSound)
            .setTicker(tickerText)
            .setAutoCancel(true)
            .setChannelId(TAKEAWAY_NOTIFICATION_CHANNEL_ID)
            .setGroupSummary(notificationCount > 1)

        // The collapsed text is set only for a single message; with more, the count title and the
        // inbox lines carry the content.
        if (notificationCount == 1) {
            mBuilder.setContentText(msg)
        }
        mNotificationManager.notify(TAKEAWAY_NOTIFICATION_ID, mBuilder.build())

        // Stores the running count, so the next message counts on from it: a stored 2 becomes 3,
        // which adds the "more messages" line. TakeawayActivity.onNotificationViewed sets it back
        // when it cancels the notifications.
        editor.putInt("notification_count", notificationCount)
        // Keeps only the newest text, with a trailing line separator, for the next message's inbox
        // layout.
        editor.putString(
            "current_notification",
            msg + System.getProperty("line.separator")
        )
        editor.apply()
    }



}
