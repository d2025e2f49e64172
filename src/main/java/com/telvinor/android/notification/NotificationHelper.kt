/*
 * Keeps the Firebase token in the "notifications" preferences, where its presence decides whether
 * push is treated as enabled. It also relays registration events and parsed foodtracker messages
 * to listeners subscribed on the same helper instance. registerFCM saves the token, passes it to
 * Adjust and calls each listener's postRegistration. parseFCMNotification copies the message text,
 * id, order id and formatted send time from a bundle into the "takeaway" preferences, then calls
 * postParseNotification. The companion starts A4S push registration on a background thread.
 */
package com.telvinor.android.notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ad4screen.sdk.A4S
import com.adjust.sdk.Adjust
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.newarch.general.tools.Tools
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class NotificationHelper {

    /**
     * Held per instance, so only listeners subscribed to this same helper object are called.
     */
    private val listenerList = ArrayList<NotificationListener>()

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences} and notifies the listeners.
     *
     * @param context application's context.
     * @param firebaseToken registration ID
     */
    fun registerFCM(context: Context, firebaseToken: String) {
        // apply writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so getFirebaseToken sees the new token right away.
        context.getSharedPreferences(NOTIFICATIONS, Context.MODE_PRIVATE)
            .edit().putString(PROPERTY_REG_ID, firebaseToken).apply()
        postRegisterGCM(firebaseToken)
        TakeawayLog.log("Register and save the new FCM token")
    }

    private fun postRegisterGCM(fcmToken: String) {
        Adjust.setPushToken(fcmToken)
        for (listener in listenerList) {
            listener.postRegistration()
        }
    }

    fun parseFCMNotification(context: Context, bundle: Bundle?) {
        if (pushNotificationsEnabled(context) && bundle != null) {
            // getLong returns 0 for both values when their keys are absent from the bundle.
            val messageId = bundle.getLong(NotificationHelper.PROPERTY_MESSAGE_ID)
            val foodtrackerTime = bundle.getLong(NotificationHelper.PROPERTY_MESSAGE_DATE)

            val message = bundle.getString(NotificationHelper.PROPERTY_MESSAGE_TEXT)
            val orderId = bundle.getString(NotificationHelper.PROPERTY_MESSAGE_ORDER_ID)

            // Nothing is saved or reported when Tools.isEmptyString judges the text empty.
            if (!Tools.isEmptyString(message)) {
                context.getSharedPreferences("takeaway", Context.MODE_PRIVATE)
                    .edit()
                    .putString(PROPERTY_MESSAGE_TEXT, message)
                    .putLong(PROPERTY_MESSAGE_ID, messageId)
                    .putString(PROPERTY_MESSAGE_ORDER_ID, orderId)
                    .putString(
                        PROPERTY_MESSAGE_DATE,
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(foodtrackerTime)
                    )
                    .apply()
                // Listeners run on the caller's thread, after the values are already in the
                // in-memory preferences.
                for (listener in listenerList) {
                    listener.postParseNotification(messageId, message, orderId)
                }
            }
        }
    }

    /**
     * True only after a non-empty token has been saved under PROPERTY_REG_ID.
     */
    fun pushNotificationsEnabled(context: Context) = !getFirebaseToken(context).isNullOrEmpty()

    /**
     * Returns the stored firebase token
     *
     * @return the token, or an empty string if none is stored.
     */
    fun getFirebaseToken(context: Context): String? {
        return context.getSharedPreferences(NOTIFICATIONS, Context.MODE_PRIVATE)
            .getString(PROPERTY_REG_ID, "")
    }

    fun subscribeListener(listener: NotificationListener) {
        // A listener already present, compared by equals, is not added again, so each listener is
        // called once per event.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    fun unsubscribeListener(listener: NotificationListener) {
        // Removing a listener that was never subscribed has no effect.
        listenerList.remove(listener)
    }

    /**
     * Callbacks fired by registerFCM and parseFCMNotification on the helper instance where the
     * listener subscribed.
     */
    interface NotificationListener {
        fun postRegistration()
        fun postParseNotification(messageId: Long, message: String, orderId: String)
    }

    internal class AccengageFcmRegistration(private val activity: Activity) : Runnable {
        override fun run() {
            try {
                // The sender ID comes from the options of the default FirebaseApp. The token
                // request is asynchronous, and its success listener, which runs on the main
                // thread, registers the sender ID and token with the A4S SDK through the
                // application context.
                val senderId = FirebaseApp.getInstance().options.gcmSenderId!!
                FirebaseMessaging.getInstance().token.addOnSuccessListener {
                    A4S.get(activity.applicationContext).registerForPushWithSenderId(senderId, it)
                }
            } catch (e: IOException) {
                TakeawayLog.log(e)
            }

        }
    }

    companion object {
        const val NOTIFICATIONS = "notifications"

        const val PROPERTY_REG_ID = "registration_id"
        const val PROPERTY_MESSAGE_TEXT = "foodtrackerMessage"
        const val PROPERTY_MESSAGE_DATE = "foodtrackerTime"
        const val PROPERTY_MESSAGE_ID = "messageId"
        const val PROPERTY_MESSAGE_ORDER_ID = "orderid"

        /**
         * Registering the user to receive push notifications
         *
         * @param activity application activity.
         */
        @JvmStatic
        fun registerAccengageFCM(activity: Activity) {
            // A new plain thread is started on every call, and run returns as soon as the token
            // request has been queued.
            val task = Thread(AccengageFcmRegistration(activity))
            task.start()
        }
    }

}
