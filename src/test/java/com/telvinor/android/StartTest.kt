package com.telvinor.android

import android.Manifest
import android.graphics.Bitmap
import android.content.Intent
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.Splash
import com.telvinor.android.data.Dataset
import com.telvinor.android.newarch.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start: the host opens the launcher, Splash opens the home screen, which loads the countries
 * from the stand-in server. Run alone (README's start command), it prints the texts on screen and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start().pointAppAtIt()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() = server.stop()

    /** Starts the launcher as the host does and returns the home screen once [done] holds. */
    private fun startApp(done: (RestaurantListActivity) -> Boolean): RestaurantListActivity {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(750, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(RestaurantListActivity::class.java.name, next.component!!.className)

        val home = Robolectric.buildActivity(RestaurantListActivity::class.java, next).setup().get()
        val deadline = System.currentTimeMillis() + 20000
        while (!done(home) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        return home
    }

    @Test
    fun splashOpensTheHomeScreenWithTheServersCountries() {
        val home = startApp { !(it.application as Dataset).countryList.isNullOrEmpty() }
        assertEquals(listOf("VN", "NL", "DE"), (home.application as Dataset).countryList.map { it.isoCode })

        home.openDrawer()
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS) }
        val root = home.window.decorView
        val texts = texts(root)
        println("Texts on screen: $texts")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/start.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(texts.contains("Delivery"))
    }

    @Test
    fun anUnreachableServerShowsTheConnectionProblem() {
        System.setProperty("telvinor.cdn.url", "https://localhost:1")
        startApp { ShadowDialog.getLatestDialog()?.isShowing == true && texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Connection problem") }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Connection problem"))
    }

    @Test
    fun theNewSplashOpensTheHomeScreenForTheDevicesLocation() {
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.77
            longitude = 106.70
            time = System.currentTimeMillis()
        })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 20000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
            next = shadowOf(splash).nextStartedActivity
        }
        assertEquals(RestaurantListActivity::class.java.name, next!!.component!!.className)
    }

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }
}
