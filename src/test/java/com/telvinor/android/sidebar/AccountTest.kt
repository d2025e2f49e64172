package com.telvinor.android.sidebar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.sidebar.LoginActivity
import com.telvinor.android.ui.widget.TakeawayEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Sign in, create an account and the account screens, from the side menu of the home screen. */
class AccountTest : AppTest() {

    private lateinit var started: Intent

    /** Opens the side menu; the host draws no frames, so they are drawn here to run its slide. */
    private fun openMenu(home: RestaurantListActivity) {
        home.openDrawer()
        val root = home.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        repeat(40) {
            root.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
        }
    }

    /** Opens the side menu, taps [button] and starts the screen it opens. */
    private fun <T : Activity> open(home: RestaurantListActivity, button: Int, type: Class<T>): T {
        openMenu(home)
        home.findViewById<View>(button).performClick()
        started = shadowOf(home).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    private fun signIn(login: LoginActivity, email: String, password: String) {
        login.findViewById<TakeawayEditText>(R.id.loginEmailEditText).text = email
        login.findViewById<TakeawayEditText>(R.id.loginPasswordEditText).text = password
        login.findViewById<View>(R.id.loginConfirmButton).performClick()
    }

    /** Hands the finished screen's result to the home screen, as the system would. */
    private fun returnTo(home: RestaurantListActivity, screen: Activity) {
        shadowOf(home).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun signInShowsTheNameInTheSideMenu() {
        val home = startApp()
        val login = open(home, R.id.sidebarSignInButton, LoginActivity::class.java)
        signIn(login, " jan@example.com ", "secret12")
        assertTrue(idleUntil { login.isFinishing })
        returnTo(home, login)
        openMenu(home)
        assertTrue(texts(home.findViewById(R.id.sidebar)).contains("Jan Jansen"))
    }
}
