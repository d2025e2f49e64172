/*
 * Drives the app through its handling of emergency messages, with the stub server's message set up
 * through HistoryService. The boolean passed to HistoryService.emergency decides whether the
 * message is an exit message. start() waits for the alert, and each test then clicks its first
 * button or passes messages straight to the home activity. The tests check three things: a normal
 * notice closes and clears the dataset's message; an exit notice finishes the home screen and the
 * next Splash; and normal notices are limited by a stored "lastemergency" timestamp.
 */
package com.telvinor.android.emergency

import android.os.Looper
import android.view.View
import android.widget.Button
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.Splash
import com.telvinor.android.data.EmergencyMessage
import com.telvinor.android.repositories.config.country.LocalizedTranslations
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.HistoryService
import java.util.concurrent.TimeUnit

class EmergencyTest : AppTest() {

    /**
     * The condition holds only once the latest dialog's first button is shown, so the tests can
     * read that dialog right away.
     */
    private fun start() = startApp { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.alertFirstButton)?.isShown == true }

    @Test
    fun theServersMessageIsShownAndClosed() {
        HistoryService.emergency(server, false)
        start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Service notice", "Orders may be late today.")))
        dialog.findViewById<Button>(R.id.alertFirstButton).performClick()
        assertFalse(dialog.isShowing)
        assertNull(dataset.emergencyMessage)
    }

    @Test
    fun anExitMessageClosesTheApp() {
        HistoryService.emergency(server, true)
        val home = start()
        val dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<View>(R.id.dialogHeader)
        // The header must have a height and must end at or above the top of the content, so the
        // title is laid out and does not overlap the message.
        assertTrue(title.height > 0 && title.bottom <= dialog.findViewById<View>(R.id.dialogContent).top)
        dialog.findViewById<Button>(R.id.alertFirstButton).performClick()
        assertTrue(home.isFinishing && dataset.isClosingApp)

        // A fresh Splash started after the exit must finish within one second of idle time. It
        // must start no other activity, and the closing flag must be reset.
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(dataset.isClosingApp)
    }

    @Test
    fun aMessageIsShownOnceADayAnExitMessageAlways() {
        val home = startApp()
        val message = { exit: Boolean ->
            EmergencyMessage(com.telvinor.android.repositories.service.EmergencyMessage().apply {
                isEmergencyExit = exit
                titles = LocalizedTranslations().apply { setValue("en", "Notice") }
            })
        }
        val shown = { m: EmergencyMessage -> home.processEmergencyMessage(m); dataset.emergencyMessage === m }
        assertTrue(shown(message(false)))
        // A second normal message right after the first is not shown.
        assertFalse(shown(message(false)))
        // A timestamp far in the past lets the next normal message through again.
        SharedPreferenceProvider.setData("lastemergency", "2000-01-01 10:00:00")
        assertTrue(shown(message(false)))
        assertTrue(shown(message(true)))
        assertTrue(shown(message(true)))
        // Exit messages are shown every time, and the stored timestamp is left as an empty string.
        assertEquals("", SharedPreferenceProvider.getData("lastemergency", "x"))
    }
}
