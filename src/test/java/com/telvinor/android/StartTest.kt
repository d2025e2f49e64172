/*
 * Runs three start-up scenarios on the base class's app start against the test server. The first
 * checks the countries the home screen loaded, opens the side menu, prints the visible texts and
 * saves the drawn window as a PNG before it asserts on the texts. The second points the app's
 * content URL at a local address where requests fail, and waits for a dialog instead of countries.
 * The third simulates a GPS fix, starts SplashActivity, and checks the postcode and restaurants
 * the home screen then loads.
 */
package com.telvinor.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.newarch.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubGeocoder
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start: the host opens the launcher, Splash opens the home screen, which loads the countries
 * from the stand-in server. Run alone (README's start command), it prints the texts on screen and
 * writes target/start.png.
 */
class StartTest : AppTest() {

    @Test
    fun splashOpensTheHomeScreenWithTheServersCountries() {
        val home = startApp()
        assertEquals(listOf("VN", "NL", "DE"), dataset.countryList.map { it.isoCode })

        openSideMenu(home)
        val root = home.window.decorView
        val texts = texts(root)
        println("Texts on screen: $texts")
        // coerceAtLeast(1) stops createBitmap from throwing on a zero width or height when the
        // window has not been laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist. The file is written before the assertion, so it exists even when the
        // check fails.
        FileOutputStream(File("target/start.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(texts.containsAll(listOf("Delivery", "Vietnam")))
    }

    @Test
    fun anUnreachableServerShowsTheConnectionProblem() {
        System.setProperty("telvinor.cdn.url", "https://localhost:1")
        startApp { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Connection problem"))
    }

    @Test
    @Config(shadows = [StubGeocoder::class])
    fun theNewSplashOpensTheHomeScreenForTheDevicesLocation() {
        // a user who chose the Netherlands before
        startApp().setCountry("NL")
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.3020
            longitude = 4.8620
            time = System.currentTimeMillis()
        })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in next for the
        // assertion and for the build below.
        idleUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(RestaurantListActivity::class.java.name, next!!.component!!.className)
        // the home screen searches the postcode that the splash found for the position
        Robolectric.buildActivity(RestaurantListActivity::class.java, next).setup()
        assertTrue(idleUntil { dataset.restaurantList.isNotEmpty() })
        assertEquals(listOf("1234AB", "Pizzeria Roma", "Sushi Sun"), listOf(dataset.currentPostcode) + dataset.restaurantList.map { it.name })
    }
}
